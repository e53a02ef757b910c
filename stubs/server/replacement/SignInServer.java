/*
 * Plain stand-in for the sign-in service's pages (login.travelguide.example), not part of the app and not a
 * rebuilt sign-in service: login.php signs in the Sina Weibo or QQ account at once (the stand-in
 * account of that service, made on first use in the API server's accounts) and answers the login result
 * as the page text that AccountLoginUnitedActivity reads; getpass.php is a plain form page. Any page of
 * www.guide-portal.example, the OAuth redirect address, is a plain page too.
 */
package replacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import replacement.Servers.Req;

public final class SignInServer implements Servers.Handler {

	/** Each united login answered: action, then the user name signed in. */
	public final List<String[]>	logins	= new ArrayList<String[]>();

	private final ApiServer		api;

	SignInServer(ApiServer api) {
		this.api = api;
	}

	@Override
	public void handle(Req req) throws Exception {
		if (req.host.equals("www.guide-portal.example")) {
			req.replyText("text/html", "<html><body><h1>City guide</h1></body></html>");
		} else if (req.path.equals("/login.php")) {
			String action = req.param("action");
			if (!action.equals("weibo") && !action.equals("qq")) {
				req.replyText("text/html", Servers.json(ApiServer.fail("unknown action")));
				return;
			}
			String name = action + "_user";
			Map<String, Object> data;
			// Signs in at once with no sign-in page, always as the same fixed account per action
			// ("weibo_user" or "qq_user"), which is made on first use.
			synchronized (api) {
				ApiServer.Account account = api.accounts.get(name);
				if (account == null) {
					account = api.addAccount(name, Long.toHexString(System.nanoTime()), name + "@travelguide.example");
				}
				data = api.loginData(account);
			}
			synchronized (this) {
				logins.add(new String[] { action, name });
			}
			// The united page names the user info "userinfo".
			data.put("userinfo", data.remove("user_info"));
			req.replyText("text/html", Servers.json(ApiServer.ok(data)));
		} else if (req.path.equals("/getpass.php")) {
			String email = req.param("email");
			req.replyText("text/html", "<html><body>" + (email.isEmpty()
					? "<form method=\"post\">E-mail: <input name=\"email\"/><input type=\"submit\" value=\"Send\"/></form>"
					: "<p>A link to set a new password goes to the address given, if an account has it.</p>") + "</body></html>");
		} else {
			req.reply(404, "text/plain", new byte[0]);
		}
	}
}
