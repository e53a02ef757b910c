/*
 * The app's start command (see README): Robolectric is the host device here. It starts the replacement
 * servers of stubs/, launches the manifest's MAIN/LAUNCHER activity as Android would, lets the splash run
 * its course, follows it to the screen the app lands on, and reports that screen: the activity, the texts
 * of its shown views, and a PNG of it under target/.
 * With -Dstart.user=NAME -Dstart.password=PASSWORD it first logs that user in, as an earlier run would have.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.torbelio.android.cityguide.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

public final class StartApp {

	public static void main(String[] args) throws Exception {
		replacement.Servers.start();
		int status = 1;
		try {
			Result result = JUnitCore.runClasses(Device.class);
			for (Failure failure : result.getFailures()) {
				System.out.println("start failed: " + failure.getTrace());
			}
			status = result.wasSuccessful() ? 0 : 1;
		} finally {
			replacement.Servers.stop();
		}
		System.exit(status);
	}

	/** One run of the device. */
	@RunWith(AppTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Device {

		@Test
		public void start() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			// The device has its SD card in, where the app keeps pictures and the offline map.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Its connectivity state is sticky (a receiver hears it as it registers); its alarms fire
			// when due.
			app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			ShadowAlarmManager.setAutoSchedule(true);
			String user = System.getProperty("start.user");
			if (user != null && user.length() > 0) {
				LoginStep.login(app, user, System.getProperty("start.password", ""));
				System.out.println("logged in as " + user);
			}
			final Activity launcher = AppHost.launch(app);
			System.out.println("launched " + launcher.getClass().getName());
			AppHost.runUntil(() -> launcher.isFinishing() && shadowOf(launcher).peekNextStartedActivity() != null, 60000);
			Activity screen = AppHost.follow(launcher);
			if (screen == null) {
				throw new IllegalStateException("the splash started no screen");
			}
			// Lets the screen load what it shows (database, servers).
			AppHost.runUntil(() -> false, 3000);
			View decor = screen.getWindow().getDecorView();
			System.out.println("landed on " + screen.getClass().getName());
			System.out.println("texts: " + AppHost.visibleTexts(decor));
			File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: " + png.getAbsolutePath());
		}
	}
}
