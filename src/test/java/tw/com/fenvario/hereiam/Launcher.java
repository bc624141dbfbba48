/*
 * Starts whichever activity the manifest marks as launcher, through the package manager's launch
 * intent, so tests follow the manifest rather than a fixed class. start() returns the running
 * activity; controller() returns the controller for tests that drive pause and resume.
 */
package tw.com.fenvario.hereiam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the manifest's launcher activity the way Android does, from its launch intent. */
final class Launcher {
	private Launcher() {
	}

	static <T extends Activity> T start() throws ClassNotFoundException {
		// The explicit <T> passes the caller's expected type on to controller().
		return Launcher.<T>controller().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> controller() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Unchecked: T is whatever the caller assigns the result to, so a wrong type fails as a
		// ClassCastException at the caller.
		Class<T> activity = (Class<T>) Class.forName(launch.getComponent().getClassName());
		// setup() drives create, start and resume, so the activity comes back already resumed.
		return Robolectric.buildActivity(activity, launch).setup();
	}
}
