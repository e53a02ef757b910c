package com.torbelio.lib.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.lib.LocalHttpServer;
import com.torbelio.lib.http.request.HttpTaskRequest;
import com.torbelio.lib.http.request.NameByteValuePair;
import com.torbelio.lib.http.response.HttpTaskByteResponse;
import com.torbelio.lib.http.response.HttpTaskJsonResponse;
import com.torbelio.lib.http.response.HttpTaskResponse;
import com.torbelio.lib.http.response.HttpTaskStreamResponse;
import com.torbelio.lib.http.response.HttpTaskTextResponse;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.http.task.HttpTaskUtil;
import com.torbelio.lib.http.task.client.HttpClientShutdownException;
import com.torbelio.lib.http.task.client.HttpTaskClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class HttpTaskTest {

	private static final byte[] BYTES = {0, 1, 2, (byte) 0xff};

	private LocalHttpServer server;
	private final CountDownLatch slowRelease = new CountDownLatch(1);

	@Before
	public void startServer() throws IOException {
		server = new LocalHttpServer();
		// answers "METHOD rawQuery\nContent-Type\nbody"
		server.handle("/echo", ex -> {
			String text = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + "\n"
					+ ex.getRequestHeaders().getFirst("Content-Type") + "\n"
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			reply(ex, text.getBytes(StandardCharsets.UTF_8));
		});
		server.handle("/bytes", ex -> reply(ex, BYTES));
		server.handle("/slow", ex -> {
			try {
				slowRelease.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			reply(ex, BYTES);
		});
	}

	@After
	public void stopServer() {
		slowRelease.countDown();
		server.stop();
		HttpTask.shutdownHttpTask();
	}

	@Test
	public void getSendsParamsInQueryString() {
		TextResp resp = ok(new HttpTaskRequest(0, server.url("/echo"), params("city", "北京 1", "n", "2")),
				new TextResp());
		assertTrue(resp.text, resp.text.startsWith("GET city=%E5%8C%97%E4%BA%AC+1&n=2\n"));
	}

	@Test
	public void postSendsUtf8FormByDefault() {
		JsonResp resp = ok(new HttpTaskRequest(server.url("/echo"), params("comment", "好", "star", "8")),
				new JsonResp());
		String[] lines = resp.json.split("\n", 3);
		assertEquals("POST null", lines[0]);
		assertTrue(lines[1], lines[1].startsWith("application/x-www-form-urlencoded"));
		assertEquals("comment=%E5%A5%BD&star=8", lines[2]);
	}

	@Test
	public void multipartSendsTextAndByteParts_skipsNullBytes() {
		List<NameByteValuePair> bytes = Arrays.asList(new NameByteValuePair("pic", new byte[] {1, 2, 3}),
				new NameByteValuePair("photo", null));
		TextResp resp = ok(new HttpTaskRequest(server.url("/echo"), params("status", "你好"), bytes),
				new TextResp());
		String[] lines = resp.text.split("\n", 3);
		assertEquals("POST null", lines[0]);
		assertTrue(lines[1], lines[1].startsWith("multipart/form-data; boundary="));
		String body = lines[2];
		assertTrue(body, body.contains("name=\"status\"") && body.contains("你好"));
		assertTrue(body, body.contains("name=\"pic\"; filename=\"pic\"") && body.contains("\u0001\u0002\u0003"));
		assertFalse(body, body.contains("name=\"photo\""));
	}

	@Test
	public void byteAndStreamResponsesGetTheWholeBody() {
		ByteResp bytes = ok(new HttpTaskRequest(0, server.url("/bytes"), null), new ByteResp());
		assertArrayEquals(BYTES, bytes.bytes);
		StreamResp stream = ok(new HttpTaskRequest(0, server.url("/bytes"), null), new StreamResp());
		assertArrayEquals(BYTES, stream.bytes);
	}

	@Test
	public void connectionFailureGoesToOnPostException() throws IOException {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Object result = run(new HttpTaskRequest("http://127.0.0.1:" + closedPort + "/x", params()), new TextResp());
		assertTrue(String.valueOf(result), result instanceof ConnectException);
	}

	@Test
	public void abortDeliversOnCancelledAndEndsTheTask() {
		final AtomicReference<Object> done = new AtomicReference<Object>();
		HttpTask<TextResp> task = new HttpTask<TextResp>() {
			@Override
			protected void onPostResponse(TextResp resp) {
				done.set(resp);
			}

			@Override
			protected void onPostException(Exception e) {
				done.set(e);
			}

			@Override
			protected void onCancelled() {
				done.set("cancelled");
			}
		}.execute(new HttpTaskRequest(0, server.url("/slow"), null), new TextResp());
		assertTrue(task.isRunning());
		task.abort(false);
		idleUntilSet(done);
		assertEquals("cancelled", done.get());
		assertFalse(task.isRunning());
	}

	/** The offline queue's path: its own client, the request built by HttpTaskUtil, then shutdown. */
	@Test
	public void ownClientExecutesUntilShutdown() throws Exception {
		HttpTaskClient client = HttpTaskClient.newDefaultHttpClient();
		String text = client.executeText(HttpTaskUtil.getHttpUriRequest(new HttpTaskRequest(server.url("/echo"), params(
				"a", "1"))));
		assertTrue(text, text.startsWith("POST null\napplication/x-www-form-urlencoded"));
		client.shutdown();
		assertTrue(client.isShutdown());
		try {
			client.executeText(HttpTaskUtil.getHttpUriRequest(new HttpTaskRequest(server.url("/echo"), params())));
			fail("executed after shutdown");
		} catch (HttpClientShutdownException expected) {
		}
	}

	/** Runs the request through HttpTask; returns the filled response or the reported exception. */
	private <T extends HttpTaskResponse> Object run(HttpTaskRequest request, T response) {
		final AtomicReference<Object> done = new AtomicReference<Object>();
		new HttpTask<T>() {
			@Override
			protected void onPostResponse(T resp) {
				done.set(resp);
			}

			@Override
			protected void onPostException(Exception e) {
				done.set(e);
			}
		}.execute(request, response);
		idleUntilSet(done);
		return done.get();
	}

	/** Like run, for a request that must succeed. */
	@SuppressWarnings("unchecked")
	private <T extends HttpTaskResponse> T ok(HttpTaskRequest request, T response) {
		Object result = run(request, response);
		if (result instanceof Exception) {
			throw new AssertionError("request failed", (Exception) result);
		}
		return (T) result;
	}

	private static void idleUntilSet(AtomicReference<Object> ref) {
		long deadline = System.currentTimeMillis() + 15000;
		while (ref.get() == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ref.get() == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		if (ref.get() == null) {
			fail("task did not finish");
		}
	}

	private static List<NameValuePair> params(String... namesAndValues) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			list.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return list;
	}

	private static void reply(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static class TextResp extends HttpTaskTextResponse {
		String text;

		@Override
		public void setDataFromText(String text) {
			this.text = text;
		}
	}

	static class JsonResp extends HttpTaskJsonResponse {
		String json;

		@Override
		public void setDataFromJson(String jsonStr) {
			this.json = jsonStr;
		}
	}

	static class ByteResp extends HttpTaskByteResponse {
		byte[] bytes;

		@Override
		public void setDataFromBytes(byte[] bytes) {
			this.bytes = bytes;
		}
	}

	static class StreamResp extends HttpTaskStreamResponse {
		byte[] bytes;

		@Override
		public void setDataFromStream(InputStream inputStream) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				inputStream.transferTo(out);
				bytes = out.toByteArray();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
