/*
 * Resolves the activity that the manifest marks as the launcher and builds it the way the system
 * would, for the other test classes to share. The intent comes from the package manager, the class
 * it names is loaded by reflection, and Robolectric drives it through its start-up lifecycle.
 */
package in.torlaren.mankindmedisurf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start under Robolectric, as a launcher starts it: mvn -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {

	static MainActivity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when no activity is marked as launcher, so the
		// next line would throw.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible in order; the cast fails if
		// the launcher is not MainActivity.
		return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = launch();
		System.out.println("MainActivity came up on " + shadowOf(activity.indexWebView).getLastLoadedUrl());
	}
}
