/*
 * Setup happens in two places: a static block runs once per JVM when the runner class loads,
 * before any sandbox exists, and createClassLoaderConfig adjusts each sandbox's class loader for
 * every test method.
 */
package com.torbelio.android.cityguide;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import javax.net.ssl.SSLContext;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that loads org.apache.http.* from the class path (HttpClient 4.5) instead of
 * android-all's stale copies, keeps the replacement servers (one per JVM) outside the sandboxes, and
 * warms up the JDK's TLS stack before Robolectric installs Conscrypt. As on Android,
 * URLConnection.getContent() hands back the body's stream whatever its type (the JDK would make AWT
 * image producers of image/* bodies).
 */
public class AppTestRunner extends RobolectricTestRunner {
	static {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
			ctx.init(null, null, null);
			// Creating an engine forces the SunJSSE provider to initialise now.
			ctx.createSSLEngine();
			// The JDK lets this factory be set only once per JVM; the lambda ignores the MIME
			// type, so every type gets the stream-returning handler.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection conn) throws IOException {
					return conn.getInputStream();
				}
			});
		} catch (Exception e) {
			// Any failure stops the runner class from loading, so no test runs.
			throw new ExceptionInInitializerError(e);
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration base = super.createClassLoaderConfig(method);
		// Packages that are not acquired come from the parent loader, so their classes and static
		// state are shared by all sandboxes.
		return new InstrumentationConfiguration.Builder(base).doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("replacement.").build();
	}
}
