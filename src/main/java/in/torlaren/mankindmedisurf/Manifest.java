/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package in.torlaren.mankindmedisurf;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="in.torlaren.mankindmedisurf.permission.C2D_MESSAGE";
    }
}
