/*
 * Plain stand-ins for Sina Weibo (open.weibo.cn, api.weibo.com, upload.api.weibo.com) and QQ
 * (openmobile.qq.com, graph.qq.com), not part of the app and not rebuilt sign-in services: the OAuth
 * pages authorize one stand-in account at once and redirect with a new access token; users/show,
 * statuses/update, statuses/upload, oauth2.0/me and share/add_share check that token and answer in the
 * services' field names. Posts and shares are kept (public, so tests can read them).
 */
package replacement;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import replacement.Servers.Req;

public final class SnsServer implements Servers.Handler {

	static final String					WEIBO_UID			= "1900000001";
	static final String					WEIBO_SCREEN_NAME	= "weibo_tester";
	static final String					QQ_OPENID			= "6F3C2D1B0A9E8D7C6B5A49382716AB00";
	/**
	 * Tokens are kept as long as this server runs and never expire here, whatever expires_in tells
	 * the client, unlike the real services' tokens.
	 */
	static final long					EXPIRES_IN			= 7L * 24 * 3600;

	/** Weibo posts: uid, text, and the picture's size in bytes ("0" without one). */
	public final List<String[]>			weiboPosts			= new ArrayList<String[]>();
	/** Qzone shares: the parameters of each add_share accepted. */
	public final List<Map<String, String>>	qzoneShares			= new ArrayList<Map<String, String>>();
	/** Weibo access tokens, and QQ access tokens with the app id (client_id) they were given to. */
	public final Map<String, String>	weiboTokens			= new HashMap<String, String>();
	public final Map<String, String>	qqTokens			= new HashMap<String, String>();

	private final SecureRandom			random				= new SecureRandom();

	@Override
	public synchronized void handle(Req req) throws Exception {
		String where = req.host + req.path;
		switch (where) {
			// Authorizes at once and redirects with a new token, with no sign-in or consent page,
			// unlike Sina Weibo, which shows one first.
			case "open.weibo.cn/oauth2/authorize":
				String weiboToken = newToken();
				weiboTokens.put(weiboToken, WEIBO_UID);
				redirect(req, "access_token=" + weiboToken + "&remind_in=" + EXPIRES_IN + "&expires_in=" + EXPIRES_IN + "&uid="
						+ WEIBO_UID);
				break;
			case "api.weibo.com/2/users/show.json":
				if (weiboUser(req, "/2/users/show.json") != null) {
					req.replyJson(Servers.obj("id", Long.valueOf(WEIBO_UID), "idstr", WEIBO_UID, "screen_name", WEIBO_SCREEN_NAME,
							"name", WEIBO_SCREEN_NAME));
				}
				break;
			case "api.weibo.com/2/statuses/update.json":
			case "upload.api.weibo.com/2/statuses/upload.json":
				postWeibo(req);
				break;
			case "openmobile.qq.com/oauth2.0/m_authorize":
				String qqToken = newToken();
				qqTokens.put(qqToken, req.param("client_id"));
				redirect(req, "access_token=" + qqToken + "&expires_in=" + EXPIRES_IN);
				break;
			case "graph.qq.com/oauth2.0/me":
				String appId = qqTokens.get(req.param("access_token"));
				req.replyText("application/javascript", "callback( " + Servers.json(appId == null
						? Servers.obj("error", 100016, "error_description", "access token check failed")
						: Servers.obj("client_id", appId, "openid", QQ_OPENID)) + " );");
				break;
			case "graph.qq.com/share/add_share":
				addShare(req);
				break;
			default:
				req.reply(404, "text/plain", new byte[0]);
		}
	}

	private String newToken() {
		return new BigInteger(128, random).toString(16);
	}

	/** Sends the browser to redirect_uri (http:// added when it has no scheme) with the result in the fragment. */
	private static void redirect(Req req, String fragment) throws Exception {
		String uri = req.param("redirect_uri");
		if (uri.isEmpty()) {
			req.replyText("text/html", "<html><body>redirect_uri is missing</body></html>");
			return;
		}
		req.redirect((uri.contains("://") ? uri : "http://" + uri) + "#" + fragment);
	}

	/** The uid of the request's Weibo token, or null (an expired_token error is then sent). */
	private String weiboUser(Req req, String request) throws Exception {
		String uid = weiboTokens.get(req.param("access_token"));
		if (uid == null) {
			req.replyJson(Servers.obj("error", "expired_token", "error_code", 21327, "request", request));
		}
		return uid;
	}

	/**
	 * A text post, or with "pic" (multipart) a post with a picture; 140 characters at most, counted as
	 * Weibo does (an ASCII character is half of one, rounded up), no repeat.
	 */
	private void postWeibo(Req req) throws Exception {
		String uid = weiboUser(req, req.path);
		if (uid == null) {
			return;
		}
		String text = req.param("status");
		byte[] pic = req.files.get("pic");
		String error = null;
		int code = 0;
		if (text.trim().isEmpty() || (req.path.endsWith("upload.json") && pic == null)) {
			error = "miss required parameter";
			code = 10016;
		} else if ((text.length() + text.replaceAll("\\p{ASCII}", "").length() + 1) / 2 > 140) {
			error = "text too long, please input text less than 140 characters";
			code = 20012;
		}
		for (String[] post : weiboPosts) {
			if (error == null && post[0].equals(uid) && post[1].equals(text)) {
				error = "repeated weibo text";
				code = 20019;
			}
		}
		if (error != null) {
			req.replyJson(Servers.obj("error", error, "error_code", code, "request", req.path));
			return;
		}
		weiboPosts.add(new String[] { uid, text, String.valueOf(pic == null ? 0 : pic.length) });
		String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
		// The post id is the post's count in weiboPosts, 1 for the first post, unlike the long ids
		// Sina Weibo gives.
		req.replyJson(Servers.obj("created_at", createdAt, "id", weiboPosts.size(), "text", text, "user",
				Servers.obj("id", Long.valueOf(WEIBO_UID), "screen_name", WEIBO_SCREEN_NAME)));
	}

	/** Checks the token, its app id and openid; ret 0 when shared, 100015 for an unknown token. */
	private void addShare(Req req) throws Exception {
		String appId = qqTokens.get(req.param("access_token"));
		int ret = 0;
		String msg = "";
		if (appId == null) {
			ret = 100015;
			msg = "access token revoked";
		} else if (!appId.equals(req.param("oauth_consumer_key")) || !QQ_OPENID.equals(req.param("openid"))) {
			ret = 100016;
			msg = "access token check failed";
		} else if (req.param("title").isEmpty() || req.param("url").isEmpty()) {
			ret = 100000;
			msg = "title and url are needed";
		}
		if (ret == 0) {
			qzoneShares.add(new HashMap<String, String>(req.params));
		}
		req.replyJson(Servers.obj("ret", ret, "msg", msg, "share_id", ret == 0 ? String.valueOf(qzoneShares.size()) : ""));
	}
}
