/*
 * Replacement servers (stand-ins for outside servers, not part of the app): one small HTTP server of the
 * project's own on the JDK's com.sun.net.httpserver, listening on port 80 (http) and 443 (https,
 * stubs/tls/server.p12) of the address that stubs/hosts gives every name the app calls (127.0.0.1, this
 * machine). Requests are handed to the server of the name they were sent to: ApiServer (the app's API, pictures, offline map),
 * WeatherServer (forecast), SignInServer (united login pages) and SnsServer (Sina Weibo and QQ).
 * Tests and the app's start command call Servers.start() and Servers.stop(); the state of each server
 * is read through api(), weather(), signIn() and sns().
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {

	private static HttpServer		http;
	private static HttpsServer		https;
	private static ExecutorService	executor;
	private static ApiServer		api;
	private static WeatherServer	weather;
	private static SignInServer		signIn;
	private static SnsServer		sns;
	private static final Map<String, Handler>	HOSTS	= new HashMap<String, Handler>();

	private Servers() {
	}

	/** Starts the servers with fresh state; does nothing if they already run. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		File dataDir = new File(stubsDir(), "data");
		api = new ApiServer(dataDir);
		weather = new WeatherServer(dataDir);
		signIn = new SignInServer(api);
		sns = new SnsServer();
		// Every outside name is answered from this one process, chosen only by the Host header; a
		// name missing from this table gets a 404 from dispatch instead of reaching any real
		// server.
		HOSTS.clear();
		HOSTS.put("open.torbelio.com", api);
		HOSTS.put("query.yahooapis.com", weather);
		HOSTS.put("login.travelguide.example", signIn);
		HOSTS.put("www.guide-portal.example", signIn);
		for (String host : new String[] { "api.weibo.com", "open.weibo.cn", "upload.api.weibo.com", "graph.qq.com",
				"openmobile.qq.com" }) {
			HOSTS.put(host, sns);
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "replacement-server");
			t.setDaemon(true);
			return t;
		});
		// Both listeners bind whatever address open.torbelio.com resolves to, so the other names
		// reach these servers only when stubs/hosts maps them to that same address.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("open.torbelio.com"), 80), 0);
		http.createContext("/", Servers::dispatch);
		http.setExecutor(executor);
		http.start();
		try {
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("open.torbelio.com"), 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
			https.createContext("/", Servers::dispatch);
			https.setExecutor(executor);
			https.start();
		} catch (Exception e) {
			stop();
			throw e;
		}
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		if (executor != null) {
			executor.shutdownNow();
		}
		http = null;
		https = null;
		executor = null;
	}

	public static ApiServer api() {
		return api;
	}

	public static WeatherServer weather() {
		return weather;
	}

	public static SignInServer signIn() {
		return signIn;
	}

	public static SnsServer sns() {
		return sns;
	}

	static File stubsDir() {
		return new File(System.getProperty("stubs.dir", "stubs"));
	}

	/** The server side uses the JDK's own TLS provider, whatever provider the app's side installs. */
	private static SSLContext serverTls() throws Exception {
		// The certificate comes from stubs/tls/server.p12, not from the real services, so a client
		// connects over https only if it trusts that certificate.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(stubsDir(), "tls/server.p12"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			// The port is dropped and the name lowercased, so "API.Weibo.com:443" finds the same
			// entry as "api.weibo.com".
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			Handler handler = HOSTS.get(host);
			Req req = new Req(ex, host);
			if (handler == null) {
				req.reply(404, "text/plain", ("no server for " + host).getBytes(StandardCharsets.UTF_8));
			} else {
				handler.handle(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	interface Handler {
		void handle(Req req) throws Exception;
	}

	/** One request: its path, its parameters from the query and the body (form or multipart), its files. */
	static final class Req {
		final HttpExchange					ex;
		final String						host;
		final String						path;
		final Map<String, String>			params	= new LinkedHashMap<String, String>();
		final Map<String, byte[]>			files	= new LinkedHashMap<String, byte[]>();

		Req(HttpExchange ex, String host) throws IOException {
			this.ex = ex;
			this.host = host;
			this.path = ex.getRequestURI().getPath();
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1));
			}
		}

		String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		int intParam(String name, int def) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		private void parseForm(String form) {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length + 2; // past the boundary's CRLF
				int next = indexOf(body, delimiter, start);
				if (next < 0 || start >= body.length) {
					break;
				}
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2); // less the CRLF
				String name = headers.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
				if (headers.contains("filename=")) {
					files.put(name, content);
				} else {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		void reply(int code, String contentType, byte[] body) throws IOException {
			ex.getResponseHeaders().set("Content-Type", contentType);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}

		void replyText(String contentType, String text) throws IOException {
			reply(200, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		void replyJson(Object value) throws IOException {
			replyText("application/json", json(value));
		}

		void redirect(String location) throws IOException {
			ex.getResponseHeaders().set("Location", location);
			ex.sendResponseHeaders(302, -1);
		}
	}

	/** A JSON object from name, value pairs, kept in order. */
	static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** Writes maps, lists, strings, numbers, booleans and null as JSON. */
	static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, value);
		return sb.toString();
	}

	private static void writeJson(StringBuilder sb, Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sep);
				writeJson(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object item : (List<?>) value) {
				sb.append(sep);
				writeJson(sb, item);
				sep = ",";
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	/** The records of a tab-separated data file under stubs/data whose first field is the kind asked. */
	static List<String[]> records(File file, String kind) throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (!line.startsWith("#") && fields[0].equals(kind)) {
				list.add(fields);
			}
		}
		return list;
	}

	/** A JPEG of one solid colour, the placeholder picture of the servers. */
	static byte[] solidJpeg(int width, int height, int rgb) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
