package in.torlaren.mankindmedisurf;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
