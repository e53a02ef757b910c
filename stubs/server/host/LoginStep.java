/*
 * Part of the start command's host, also used by the tests: signs a user up through the app's own register
 * screen, which logs the user in, as a person would have done on an earlier run of the app.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.AccountRegisterActivity;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;

public final class LoginStep {

	private LoginStep() {
	}

	/** Signs the user up (the register screen then finishes, the user logged in); returns the uid. */
	public static int login(Context context, String user, String password) {
		final Activity register = AppHost.start(new Intent(context, AccountRegisterActivity.class));
		((EditText) register.findViewById(R.id.etMail)).setText(user + "@mail.example");
		((EditText) register.findViewById(R.id.etUserName)).setText(user);
		((EditText) register.findViewById(R.id.etPwd)).setText(password);
		((EditText) register.findViewById(R.id.etRepeatPwd)).setText(password);
		register.findViewById(R.id.llRegister).performClick();
		if (!AppHost.runUntil(register::isFinishing, 30000) || !AppConfigPrefs.getInstance(context).isLogined()) {
			throw new IllegalStateException("could not sign " + user + " up");
		}
		return AppConfigPrefs.getInstance(context).getUserUid();
	}
}
