package com.torbelio.android.cityguide;

import javax.net.ssl.SSLContext;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that loads org.apache.http.* from the class path (HttpClient 4.5) instead of
 * android-all's stale copies, keeps the replacement servers (one per JVM) outside the sandboxes, and
 * warms up the JDK's TLS stack before Robolectric installs Conscrypt.
 */
public class AppTestRunner extends RobolectricTestRunner {
	static {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
			ctx.init(null, null, null);
			ctx.createSSLEngine();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration base = super.createClassLoaderConfig(method);
		return new InstrumentationConfiguration.Builder(base).doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("replacement.").build();
	}
}
