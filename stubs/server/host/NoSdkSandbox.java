/*
 * Host stand-in: the device has no SDK sandbox. Robolectric's package manager cannot answer the sandbox
 * check that ActivityThread makes for every activity it launches itself (as LocalActivityManager has it
 * do for the pages of an ActivityGroup), so this shadow answers it: no intent is a sandbox activity's.
 */
package host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class NoSdkSandbox {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, whatever the arguments; the framework method answers true for intents that
		// start sandboxed activities.
		return false;
	}
}
