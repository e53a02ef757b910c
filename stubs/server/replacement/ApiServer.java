/*
 * Replacement of the app's API server (RequestParams.URL_BASE, https://open.torbelio.com/), a stand-in for an
 * outside server, not part of the app. It keeps its own accounts, access tokens, want-go/been marks,
 * comments, photos, feedback and push messages in memory (public, so tests can read them), and serves
 * hotels, top pictures and app lists from stubs/data/api.tsv, placeholder pictures for any /pic/... path,
 * hotel booking pages, the web pages the database links to, and the offline map zip (built when first
 * asked for, from the city's bounds).
 * Replies are {"status": 1 success | 0 failure | 2 token unknown or expired, "info": message, "data": ...};
 * parameters are read from the query, a form body or a multipart body alike.
 */
package replacement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import replacement.Servers.Req;

public final class ApiServer implements Servers.Handler {

	static final String			BASE				= "http://open.torbelio.com/";
	static final long			TOKEN_LIFE_SECONDS	= 30L * 24 * 3600;
	static final int			PHOTO_PAGE			= 12;
	static final int			PUSH_SPACE_SECONDS	= 3600;
	static final int			MAP_MIN_ZOOM		= 12;
	static final int			MAP_MAX_ZOOM		= 14;

	public static final class Account {
		public final int	uid;
		public final String	userName, password, email, avatar;

		Account(int uid, String userName, String password, String email) {
			this.uid = uid;
			this.userName = userName;
			this.password = password;
			this.email = email;
			this.avatar = BASE + "pic/avatar_" + uid + ".jpg";
		}
	}

	public static final class Comment {
		public final int	id, uid, poiId, star;
		public final String	text;
		public final long	datetime;

		Comment(int id, int uid, int poiId, String text, int star) {
			this.id = id;
			this.uid = uid;
			this.poiId = poiId;
			this.text = text;
			this.star = star;
			this.datetime = System.currentTimeMillis() / 1000;
		}
	}

	public static final class Photo {
		public final int	id, poiId, uid;
		public final String	authorName, authorIcon;
		public final byte[]	bytes;

		Photo(int id, int poiId, int uid, String authorName, String authorIcon, byte[] bytes) {
			this.id = id;
			this.poiId = poiId;
			this.uid = uid;
			this.authorName = authorName;
			this.authorIcon = authorIcon;
			this.bytes = bytes;
		}

		String url() {
			return BASE + "pic/photo_" + id + ".jpg";
		}
	}

	public static final class Feedback {
		public final String	deviceId, content, modified;

		Feedback(String deviceId, String content, String modified) {
			this.deviceId = deviceId;
			this.content = content;
			this.modified = modified;
		}
	}

	/** Accounts by user name. */
	public final Map<String, Account>			accounts		= new HashMap<String, Account>();
	/** Uid and expiry (ms) of each access token issued. */
	public final Map<String, long[]>			tokens			= new HashMap<String, long[]>();
	/** Want-go and been POI ids by uid, in the order they were marked. */
	public final Map<Integer, Set<Integer>>		planto			= new HashMap<Integer, Set<Integer>>();
	public final Map<Integer, Set<Integer>>		beento			= new HashMap<Integer, Set<Integer>>();
	public final List<Comment>					comments		= new ArrayList<Comment>();
	public final List<Photo>					photos			= new ArrayList<Photo>();
	public final List<Feedback>					feedback		= new ArrayList<Feedback>();
	/** Push messages; each device gets each message once. */
	public final List<String>					pushMessages	= new ArrayList<String>();
	private final Map<String, Integer>			pushDelivered	= new HashMap<String, Integer>();
	/** The Range header of each offline map request ("" for none), oldest first. */
	public final List<String>					mapRequests		= new CopyOnWriteArrayList<String>();
	/** While above 0, an offline map request is refused (503) and counts it down: a server failing for a while. */
	public final AtomicInteger					mapFailures		= new AtomicInteger();
	/** While set, an offline map reply sends half its bytes, then waits for this: a slow line to act on. */
	public volatile CountDownLatch				mapHold;

	private final File							dataFile;
	private final String[]						city;
	private final Map<Integer, double[]>		poiLocations	= new HashMap<Integer, double[]>();
	private final List<String[]>				hotels;
	private final Map<String, byte[]>			pictures		= new HashMap<String, byte[]>();
	private byte[]								mapZip;
	private int									nextId			= 1;
	private final SecureRandom					random			= new SecureRandom();

	ApiServer(File dataDir) throws IOException {
		dataFile = new File(dataDir, "api.tsv");
		city = Servers.records(dataFile, "city").get(0);
		for (String[] poi : Servers.records(dataFile, "poi")) {
			poiLocations.put(Integer.valueOf(poi[1]), new double[] { Double.parseDouble(poi[2]), Double.parseDouble(poi[3]) });
		}
		hotels = Servers.records(dataFile, "hotel");
		for (String[] photo : Servers.records(dataFile, "photo")) {
			int uid = Integer.parseInt(photo[2]);
			photos.add(new Photo(nextId++, Integer.parseInt(photo[1]), uid, photo[3], BASE + "pic/avatar_" + uid + ".jpg", null));
		}
		for (String[] push : Servers.records(dataFile, "push")) {
			pushMessages.add(push[1]);
		}
	}

	@Override
	public synchronized void handle(Req req) throws Exception {
		String path = req.path.replaceFirst("^/", "");
		switch (path) {
			case "user/register":
				register(req);
				break;
			case "user/login":
				login(req);
				break;
			case "poi/get_feeling":
				getFeeling(req);
				break;
			case "poi/get_user_feeling":
				getUserFeeling(req);
				break;
			case "poi/add_feeling":
				addFeeling(req);
				break;
			case "poi/three_in_one":
				threeInOne(req);
				break;
			case "poi/comment/post":
				postComment(req);
				break;
			case "poi/get_pic_list":
				getPicList(req);
				break;
			case "album/photo/upload":
				uploadPhoto(req);
				break;
			case "poi/get_city_hotel":
				getCityHotel(req);
				break;
			case "poi/get_near_hotel":
				getNearHotel(req);
				break;
			case "city/guide/top_pic/get_business_pos":
				getTopPics(req);
				break;
			case "city/guide/common/get_map_url":
				req.replyJson(ok(Servers.obj("url", BASE + "offline/map.zip", "size", mapZip().length)));
				break;
			case "offline/map.zip":
				sendMapZip(req);
				break;
			case "app/relations":
				getApps(req);
				break;
			case "app/out_relations":
				getRecommendApps(req);
				break;
			case "app_feedback/add":
				addFeedback(req);
				break;
			case "app/get_push":
				getPush(req);
				break;
			default:
				if (path.startsWith("pic/")) {
					sendPicture(req, path);
				} else if (path.startsWith("hotel/")) {
					sendBookingPage(req, path.substring("hotel/".length()));
				} else if (path.startsWith("site/") || path.equals("city/forum") || path.equals("city/ask")) {
					// web pages the database links to (a POI's site, the city's forum and questions)
					req.replyText("text/html", "<html><body><h1>" + path + "</h1></body></html>");
				} else {
					req.reply(404, "text/plain", new byte[0]);
				}
		}
	}

	static Map<String, Object> ok(Object data) {
		return Servers.obj("status", 1, "info", "", "data", data);
	}

	static Map<String, Object> fail(String info) {
		return Servers.obj("status", 0, "info", info, "data", null);
	}

	static Map<String, Object> tokenError() {
		return Servers.obj("status", 2, "info", "access token unknown or expired", "data", null);
	}

	/*
	 * Accounts and tokens
	 */

	private void register(Req req) throws IOException {
		String name = req.param("username").trim();
		String password = req.param("password");
		String email = req.param("email").trim();
		String error = checkSignature(req, name, password);
		if (error == null && (name.length() < 3 || password.length() < 6 || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
			error = "user name (3+), password (6+) and a valid e-mail are needed";
		}
		if (error == null && accounts.containsKey(name)) {
			error = "user name already taken";
		}
		for (Account account : accounts.values()) {
			if (error == null && account.email.equalsIgnoreCase(email)) {
				error = "e-mail already registered";
			}
		}
		if (error != null) {
			req.replyJson(fail(error));
			return;
		}
		Account account = addAccount(name, password, email);
		req.replyJson(ok(Servers.obj("uid", account.uid)));
	}

	Account addAccount(String name, String password, String email) {
		Account account = new Account(nextId++, name, password, email);
		accounts.put(name, account);
		return account;
	}

	private void login(Req req) throws IOException {
		String name = req.param("username").trim();
		String password = req.param("password");
		String error = checkSignature(req, name, password);
		Account account = accounts.get(name);
		if (error == null && !"password".equals(req.param("grant_type"))) {
			error = "unsupported grant_type";
		}
		if (error == null && (account == null || !account.password.equals(password))) {
			error = "wrong user name or password";
		}
		req.replyJson(error != null ? fail(error) : ok(loginData(account)));
	}

	/** Issues a new access token to the account: uid, access_token, expires_in and user_info. */
	Map<String, Object> loginData(Account account) {
		String token = new BigInteger(128, random).toString(16);
		tokens.put(token, new long[] { account.uid, System.currentTimeMillis() + TOKEN_LIFE_SECONDS * 1000 });
		return Servers.obj("uid", account.uid, "access_token", token, "expires_in", TOKEN_LIFE_SECONDS, "user_info",
				Servers.obj("username", account.userName, "avatar", account.avatar));
	}

	/** account_s, the request's signature: MD5 of the user name and the password, in hex. */
	private static String checkSignature(Req req, String name, String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((name + password).getBytes(StandardCharsets.UTF_8));
			String expected = String.format("%032x", new BigInteger(1, digest));
			return expected.equalsIgnoreCase(req.param("account_s").trim()) ? null : "bad account_s";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The account of the request's oauth_token, or null (the reply is then sent) when it is unknown or expired. */
	private Account user(Req req) throws IOException {
		long[] token = tokens.get(req.param("oauth_token"));
		if (token != null && token[1] > System.currentTimeMillis()) {
			for (Account account : accounts.values()) {
				if (account.uid == token[0]) {
					return account;
				}
			}
		}
		req.replyJson(tokenError());
		return null;
	}

	/** Makes every token of the user unknown, as when it expires on the server. */
	public synchronized void revokeTokens(int uid) {
		tokens.values().removeIf(t -> t[0] == uid);
	}

	/*
	 * Want-go and been marks, comments, photos
	 */

	private static Set<Integer> marks(Map<Integer, Set<Integer>> map, int uid) {
		return map.computeIfAbsent(uid, k -> new LinkedHashSet<Integer>());
	}

	private void getFeeling(Req req) throws IOException {
		Account user = user(req);
		if (user == null) {
			return;
		}
		if (req.params.containsKey("uid") && req.intParam("uid", -1) != user.uid) {
			req.replyJson(fail("uid does not match the access token"));
			return;
		}
		req.replyJson(ok(Servers.obj("planto", idList(marks(planto, user.uid)), "beento", idList(marks(beento, user.uid)))));
	}

	private static List<Object> idList(Set<Integer> ids) {
		List<Object> list = new ArrayList<Object>();
		for (Integer id : ids) {
			list.add(Servers.obj("id", id));
		}
		return list;
	}

	private void getUserFeeling(Req req) throws IOException {
		Account user = user(req);
		if (user != null) {
			int poiId = req.intParam("poiid", 0);
			req.replyJson(ok(Servers.obj("planto", marks(planto, user.uid).contains(poiId) ? 1 : 0, "beento",
					marks(beento, user.uid).contains(poiId) ? 1 : 0)));
		}
	}

	/** oper planto|beento, opt 2 adds the mark and 1 takes it away; answers null, or the error sent. */
	private String setFeeling(Account user, Req req, String poiParam) {
		int poiId = req.intParam(poiParam, 0);
		String oper = req.param("oper");
		String opt = req.param("opt");
		if (poiId <= 0 || !("planto".equals(oper) || "beento".equals(oper)) || !("1".equals(opt) || "2".equals(opt))) {
			return "poi id, oper (planto/beento) and opt (1/2) are needed";
		}
		Set<Integer> set = marks("planto".equals(oper) ? planto : beento, user.uid);
		if ("2".equals(opt)) {
			set.add(poiId);
		} else {
			set.remove(poiId);
		}
		return null;
	}

	private void addFeeling(Req req) throws IOException {
		Account user = user(req);
		if (user != null) {
			String error = setFeeling(user, req, "poiid");
			req.replyJson(error == null ? ok(null) : fail(error));
		}
	}

	/** Been with an optional comment and star (0-10) and an optional photo, in one request. */
	private void threeInOne(Req req) throws IOException {
		Account user = user(req);
		if (user == null) {
			return;
		}
		String error = setFeeling(user, req, "poi_id");
		if (error != null) {
			req.replyJson(fail(error));
			return;
		}
		int poiId = req.intParam("poi_id", 0);
		Map<String, Object> data = Servers.obj();
		if (req.param("comment").trim().length() > 0) {
			saveComment(user, poiId, req.param("comment"), req.intParam("star", 0));
		}
		byte[] bytes = req.files.get("photo");
		if (bytes != null && bytes.length > 0) {
			Photo photo = savePhoto(user, poiId, bytes);
			data.put("photo", Servers.obj("id", photo.id, "url", photo.url(), "url_180", photo.url() + "/180"));
		}
		req.replyJson(ok(data));
	}

	/** One comment per user and POI: a new one replaces the user's earlier one. */
	private Comment saveComment(Account user, int poiId, String text, int star) {
		comments.removeIf(c -> c.uid == user.uid && c.poiId == poiId);
		Comment comment = new Comment(nextId++, user.uid, poiId, text, Math.max(0, Math.min(10, star)));
		comments.add(comment);
		return comment;
	}

	private void postComment(Req req) throws IOException {
		Account user = user(req);
		if (user == null) {
			return;
		}
		int poiId = req.intParam("poi_id", 0);
		String text = req.param("comment").trim();
		if (poiId <= 0 || text.isEmpty()) {
			req.replyJson(fail("poi_id and comment are needed"));
			return;
		}
		Comment c = saveComment(user, poiId, text, req.intParam("star", 0));
		req.replyJson(ok(Servers.obj("id", c.id, "comment", c.text, "datetime", c.datetime, "star", c.star, "user",
				Servers.obj("username", user.userName, "avatar", user.avatar))));
	}

	private Photo savePhoto(Account user, int poiId, byte[] bytes) {
		Photo photo = new Photo(nextId++, poiId, user.uid, user.userName, user.avatar, bytes);
		photos.add(photo);
		return photo;
	}

	private void uploadPhoto(Req req) throws IOException {
		Account user = user(req);
		if (user == null) {
			return;
		}
		byte[] bytes = req.files.get("photo");
		if (bytes == null || bytes.length == 0 || req.intParam("poi_id", 0) <= 0) {
			req.replyJson(fail("poi_id and photo are needed"));
			return;
		}
		Photo photo = savePhoto(user, req.intParam("poi_id", 0), bytes);
		req.replyJson(ok(Servers.obj("id", photo.id, "url", photo.url())));
	}

	/**
	 * A POI's photos, newest first: with max_id, the 12 newest of those with id up to max_id (0: all) and
	 * their total; with page and count, that page.
	 */
	private void getPicList(Req req) throws IOException {
		int poiId = req.intParam("poi_id", 0);
		int maxId = req.intParam("max_id", 0);
		List<Photo> list = new ArrayList<Photo>();
		for (Photo photo : photos) {
			if (photo.poiId == poiId && (maxId <= 0 || photo.id <= maxId)) {
				list.add(0, photo);
			}
		}
		int count = req.intParam("count", PHOTO_PAGE);
		int from = req.params.containsKey("page") ? Math.max(0, (req.intParam("page", 1) - 1) * count) : 0;
		List<Object> page = new ArrayList<Object>();
		for (Photo photo : list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()))) {
			page.add(Servers.obj("id", photo.id, "url", photo.url(), "author_uid", photo.uid, "author_name", photo.authorName,
					"avatar", photo.authorIcon));
		}
		req.replyJson(ok(Servers.obj("total_number", list.size(), "photo_list", page)));
	}

	/*
	 * Hotels, top pictures, apps (stubs/data/api.tsv)
	 */

	/** hotel record: id, city_id, booking_id, cn_name, en_name, type, star, grade, lower_price_rmb, lat, lng, lower_price, currencycode */
	private static Map<String, Object> hotelJson(String[] h) {
		return Servers.obj("id", Integer.valueOf(h[1]), "booking_id", Integer.valueOf(h[3]), "booking_url", BASE + "hotel/" + h[3],
				"cn_name", h[4], "en_name", h[5], "type", Integer.valueOf(h[6]), "star", Integer.valueOf(h[7]), "grade",
				Double.valueOf(h[8]), "lower_price_rmb", Double.valueOf(h[9]), "pic", BASE + "pic/hotel_" + h[1] + ".jpg",
				"longitude", Double.valueOf(h[11]), "latitude", Double.valueOf(h[10]), "lower_price", Double.valueOf(h[12]),
				"currencycode", h[13]);
	}

	/** Hotels of the city_id asked, graded at least "grade", best graded first, by page (1-based) of "count". */
	private void getCityHotel(Req req) throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] h : hotels) {
			if (h[2].equals(req.param("city_id")) && Double.parseDouble(h[8]) >= req.intParam("grade", 0)) {
				list.add(h);
			}
		}
		list.sort((a, b) -> Double.compare(Double.parseDouble(b[8]), Double.parseDouble(a[8])));
		int count = Math.max(1, req.intParam("count", 20));
		int from = Math.max(0, (req.intParam("page", 1) - 1) * count);
		List<Object> lists = new ArrayList<Object>();
		for (String[] h : list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()))) {
			lists.add(hotelJson(h));
		}
		req.replyJson(ok(Servers.obj("lists", lists, "counts", list.size())));
	}

	/** The "count" hotels graded at least "grade" nearest to the POI, within 5 km. */
	private void getNearHotel(Req req) throws IOException {
		double[] poi = poiLocations.get(req.intParam("poi_id", 0));
		List<String[]> list = new ArrayList<String[]>();
		for (String[] h : hotels) {
			if (poi != null && Double.parseDouble(h[8]) >= req.intParam("grade", 0) && distance(poi, h) <= 5000) {
				list.add(h);
			}
		}
		list.sort((a, b) -> Double.compare(distance(poi, a), distance(poi, b)));
		List<Object> data = new ArrayList<Object>();
		for (String[] h : list.subList(0, Math.min(list.size(), Math.max(1, req.intParam("count", 20))))) {
			data.add(hotelJson(h));
		}
		req.replyJson(ok(data));
	}

	/** Metres between a point (lat, lng) and a hotel record. */
	private static double distance(double[] p, String[] h) {
		double lat1 = Math.toRadians(p[0]), lat2 = Math.toRadians(Double.parseDouble(h[10]));
		double dLng = Math.toRadians(Double.parseDouble(h[11]) - p[1]);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private void sendBookingPage(Req req, String bookingId) throws IOException {
		for (String[] h : hotels) {
			if (h[3].equals(bookingId)) {
				req.replyText("text/html", "<html><body><h1>" + h[4] + "</h1><p>" + h[5] + "</p><p>from " + h[12] + " " + h[13]
						+ " a night</p></body></html>");
				return;
			}
		}
		req.reply(404, "text/plain", new byte[0]);
	}

	/** toppic record: id, type (1 POI, 2 topic, 3 web page, 4 outside link), value */
	private void getTopPics(Req req) throws IOException {
		List<Object> data = new ArrayList<Object>();
		for (String[] t : Servers.records(dataFile, "toppic")) {
			data.add(Servers.obj("id", Integer.valueOf(t[1]), "type", Integer.valueOf(t[2]), "pic", BASE + "pic/top_" + t[1] + ".jpg",
					"value", t[3]));
		}
		req.replyJson(ok(data));
	}

	/** app record: sub_name, package, appstore_url */
	private void getApps(Req req) throws IOException {
		List<Object> data = new ArrayList<Object>();
		for (String[] a : Servers.records(dataFile, "app")) {
			data.add(Servers.obj("sub_name", a[1], "package", a[2], "thumb", BASE + "pic/app_" + a[2] + ".jpg", "appstore_url", a[3]));
		}
		req.replyJson(ok(data));
	}

	/** recommend record: title, description, link */
	private void getRecommendApps(Req req) throws IOException {
		List<Object> data = new ArrayList<Object>();
		List<String[]> apps = Servers.records(dataFile, "recommend");
		for (int i = 0; i < apps.size(); i++) {
			String[] a = apps.get(i);
			data.add(Servers.obj("title", a[1], "description", a[2], "pic_url", BASE + "pic/recommend_" + i + ".jpg", "link", a[3]));
		}
		req.replyJson(ok(data));
	}

	/*
	 * Feedback and push messages
	 */

	private void addFeedback(Req req) throws IOException {
		if (req.param("content").trim().isEmpty()) {
			req.replyJson(fail("content is needed"));
			return;
		}
		feedback.add(new Feedback(req.param("device_id"), req.param("content"), req.param("modified")));
		req.replyJson(ok(null));
	}

	/** The messages the device has not had yet, and the seconds until it should ask again. */
	private void getPush(Req req) throws IOException {
		String device = req.param("device_type") + "/" + req.param("device_number");
		int from = pushDelivered.getOrDefault(device, 0);
		List<Object> list = new ArrayList<Object>();
		for (int i = from; i < pushMessages.size(); i++) {
			list.add(Servers.obj("id", i + 1, "content", pushMessages.get(i), "chart", pushMessages.size() - from));
		}
		pushDelivered.put(device, pushMessages.size());
		req.replyJson(ok(Servers.obj("space", PUSH_SPACE_SECONDS, "list", list)));
	}

	/*
	 * Pictures and the offline map
	 */

	/** /pic/NAME[/SIZE]: an uploaded photo's bytes, else a placeholder of one colour per name, SIZE px wide. */
	private void sendPicture(Req req, String path) throws IOException {
		String[] parts = path.split("/");
		String name = parts.length > 1 ? parts[1] : "";
		if (name.matches("photo_\\d+\\.jpg")) {
			int id = Integer.parseInt(name.replaceAll("\\D", ""));
			for (Photo photo : photos) {
				if (photo.id == id && photo.bytes != null) {
					req.reply(200, "image/jpeg", photo.bytes);
					return;
				}
			}
		}
		int size = parts.length > 2 && parts[2].matches("\\d{1,4}") ? Math.max(16, Integer.parseInt(parts[2])) : 120;
		String key = name + "/" + size;
		byte[] jpeg = pictures.get(key);
		if (jpeg == null) {
			int rgb = 0x406080 + (name.hashCode() & 0x7f7f7f);
			jpeg = Servers.solidJpeg(size, size * 3 / 4, rgb);
			pictures.put(key, jpeg);
		}
		req.reply(200, "image/jpeg", jpeg);
	}

	/** The whole zip, or from the Range's first byte on (206); 416 past its end. */
	private void sendMapZip(Req req) throws Exception {
		byte[] zip = mapZip();
		String range = req.header("Range");
		mapRequests.add(range == null ? "" : range);
		long from = range != null && range.matches("bytes=\\d+-") ? Long.parseLong(range.replaceAll("\\D", "")) : 0;
		if (mapFailures.getAndDecrement() > 0) {
			req.reply(503, "text/plain", new byte[0]);
		} else if (from >= zip.length && from > 0) {
			req.ex.getResponseHeaders().set("Content-Range", "bytes */" + zip.length);
			req.reply(416, "application/zip", new byte[0]);
		} else if (from > 0) {
			req.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
			sendHeld(req, 206, java.util.Arrays.copyOfRange(zip, (int) from, zip.length));
		} else {
			sendHeld(req, 200, zip);
		}
	}

	private void sendHeld(Req req, int code, byte[] body) throws Exception {
		CountDownLatch hold = mapHold;
		req.ex.getResponseHeaders().set("Content-Type", "application/zip");
		req.ex.sendResponseHeaders(code, body.length);
		req.ex.getResponseBody().write(body, 0, body.length / 2);
		req.ex.getResponseBody().flush();
		if (hold != null) {
			hold.await(60, TimeUnit.SECONDS);
		}
		try {
			req.ex.getResponseBody().write(body, body.length / 2, body.length - body.length / 2);
		} catch (IOException e) {
			// the app stopped the download meanwhile
		}
	}

	/**
	 * The offline map: map/Z/X/Y.jpg tiles (256 px, one solid colour per zoom level) covering the city's
	 * bounds at zooms 12-14, and map/tiles.json with minzoom, maxzoom, bounds [w,s,e,n] and center
	 * [lng,lat,zoom]. city record: id, west, south, east, north, center lat, center lng.
	 */
	public synchronized byte[] mapZip() throws IOException {
		if (mapZip != null) {
			return mapZip;
		}
		double west = Double.parseDouble(city[2]), south = Double.parseDouble(city[3]);
		double east = Double.parseDouble(city[4]), north = Double.parseDouble(city[5]);
		int[] colours = { 0xE4DCC8, 0xCFE0C3, 0xC6D8E6 };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int z = MAP_MIN_ZOOM; z <= MAP_MAX_ZOOM; z++) {
				byte[] tile = Servers.solidJpeg(256, 256, colours[(z - MAP_MIN_ZOOM) % colours.length]);
				for (int x = tileX(west, z); x <= tileX(east, z); x++) {
					for (int y = tileY(north, z); y <= tileY(south, z); y++) {
						zip.putNextEntry(new ZipEntry("map/" + z + "/" + x + "/" + y + ".jpg"));
						zip.write(tile);
						zip.closeEntry();
					}
				}
			}
			zip.putNextEntry(new ZipEntry("map/tiles.json"));
			zip.write(Servers.json(Servers.obj("minzoom", MAP_MIN_ZOOM, "maxzoom", MAP_MAX_ZOOM, "bounds",
					java.util.Arrays.asList(west, south, east, north), "center",
					java.util.Arrays.asList(Double.valueOf(city[7]), Double.valueOf(city[6]), MAP_MIN_ZOOM + 1)))
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		mapZip = bytes.toByteArray();
		return mapZip;
	}

	private static int tileX(double lng, int z) {
		return (int) Math.floor((lng + 180) / 360 * (1 << z));
	}

	private static int tileY(double lat, int z) {
		double r = Math.toRadians(lat);
		return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
	}
}
