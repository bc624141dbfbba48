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

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<T> activity = (Class<T>) Class.forName(launch.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(activity, launch);
		return controller.setup().get();
	}
}
