/*
 * Wraps the JDK HttpServer bound to a port the OS picks on loopback and starts it in the
 * constructor; handlers are registered per path, and url builds addresses from the port actually
 * bound.
 */
package com.torbelio.lib;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * JDK http server on a free loopback port, for the library's network tests.
 */
public final class LocalHttpServer {

	private final HttpServer server;

	public LocalHttpServer() throws IOException {
		// Port 0 lets the OS choose a free port; a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool keeps one slow handler from blocking other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void handle(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		// A delay of 0 stops at once, without waiting for exchanges in progress.
		server.stop(0);
	}
}
