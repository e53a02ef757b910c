/*
 * Host stand-in: Robolectric plays the Android device here. This drives the app as the system would:
 * it resolves and launches activities from intents, runs the main looper while the app's background
 * threads work in real time, and follows the screens that the app starts.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

public final class AppHost {

	private AppHost() {
	}

	/** Launches the activity that the manifest names MAIN/LAUNCHER, as the launcher would. */
	public static Activity launch(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(intent);
	}

	/**
	 * Creates, starts and resumes the activity that the intent names. Its views hear that their window is
	 * visible, as on a device (Robolectric reports the window gone, and this leaves it undrawn).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// Only explicit intents start: the class comes from the component, so an intent
			// without one throws NullPointerException, where the system would resolve it.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			View decor = activity.getWindow().getDecorView();
			Field attachInfo = View.class.getDeclaredField("mAttachInfo");
			attachInfo.setAccessible(true);
			Object info = attachInfo.get(decor);
			if (info != null) {
				Field windowVisibility = info.getClass().getDeclaredField("mWindowVisibility");
				windowVisibility.setAccessible(true);
				windowVisibility.setInt(info, View.VISIBLE);
				decor.dispatchWindowVisibilityChanged(View.VISIBLE);
			}
			return activity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the screen that the activity asked for last, or returns null when it asked for none. */
	public static Activity follow(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/**
	 * Runs the main looper (its clock steps by 100 ms) while real time passes for background threads,
	 * until the condition holds or timeoutMillis of real time have passed. Returns the condition.
	 */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// The looper clock moves 100 ms for every sleep of at least 20 ms of real time, so
			// posted delays run up to five times faster than on a device, while background threads
			// keep real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** The device's GPS reports the place; its fixes reach the app at most once a second. */
	public static void moveTo(Context context, double lat, double lng) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews (buttons included) under the view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
