/*
 * Checks that AsyncImageLoader downloads a remote image once, stores it in the image directory
 * under the URL's hashCode, and serves later loads from that file. setUp serves an 8x6 red PNG
 * from a local server that counts requests. loadWidth starts a load with memory caching off and
 * pumps the main looper until a callback records the width. A second load that leaves the download
 * count unchanged therefore shows a disk hit.
 */
package com.torbelio.lib.asyncimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.lib.LocalHttpServer;
import com.torbelio.lib.asyncimage.AsyncImageLoader.ImageCallback;
import com.torbelio.lib.asyncimage.AsyncImageLoader.ImageTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A plain Application stands in for the app's own, and native graphics mode gives real PNG
 * encoding and decoding.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AsyncImageLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LocalHttpServer server;
	/**
	 * Incremented on server threads, hence atomic.
	 */
	private final AtomicInteger downloads = new AtomicInteger();
	private AsyncImageLoader loader;

	@Before
	public void setUp() throws Exception {
		// The 8 px width lets the width that loadWidth returns identify this image.
		Bitmap bmp = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		server = new LocalHttpServer();
		server.handle("/pic.png", ex -> {
			downloads.incrementAndGet();
			// not image/*: on the JVM, URLConnection.getContent() (ImageUtil) turns image types into AWT objects
			ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		// External storage is reported as mounted before the loader is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loader = AsyncImageLoader.newInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		loader.shutdown();
		server.stop();
	}

	@Test
	public void remoteImageIsSavedToDisk_secondLoadIsServedFromDisk() throws Exception {
		File dir = tmp.newFolder("images");
		// The directory is set statically, so every test points it at its own temporary folder.
		AsyncImageLoader.setSdcardImageDir(dir);
		String url = server.url("/pic.png");
		// Nothing is on disk before the first load.
		assertFalse(AsyncImageLoader.checkRemoteImageExists(url));

		assertEquals(8, loadWidth(url));
		assertEquals(1, downloads.get());
		// The saved file is named after url.hashCode(), and no file with the "ing" suffix is left
		// behind.
		assertTrue(new File(dir, String.valueOf(url.hashCode())).isFile());
		assertFalse(new File(dir, url.hashCode() + "ing").exists());
		assertTrue(AsyncImageLoader.checkRemoteImageExists(url));

		assertEquals(8, loadWidth(url));
		// The count stays at 1, so the second load came from disk.
		assertEquals(1, downloads.get());
	}

	/** Loads uri through the loader without memory cache; returns the width of the image posted. */
	private int loadWidth(String uri) throws InterruptedException {
		final AtomicReference<Integer> width = new AtomicReference<Integer>();
		// Results come back through width: the drawable's intrinsic width, -1 with no drawable, or
		// -2 on cancel; null means the load is still running.
		loader.asyncLoadImage(uri, false, false, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE, new ImageCallback() {
			@Override
			public Bitmap onImageCreateBitmap(ImageTask task, Bitmap bmp) {
				// The bitmap passes through unchanged.
				return bmp;
			}

			@Override
			public void onImagePre(ImageTask task) {
			}

			@Override
			public boolean onImagePost(ImageTask task) {
				// -1 keeps a load that produced no drawable apart from one that has not finished.
				width.set(task.recycleDrawable == null ? -1 : ((android.graphics.drawable.Drawable) task.recycleDrawable)
						.getIntrinsicWidth());
				return true;
			}

			@Override
			public void onImageCancelled(ImageTask task) {
				width.set(-2);
			}
		});
		// Polls for up to 15 s, idling the main looper each time so posted callbacks run; the
		// sleep leaves time for worker threads.
		long deadline = System.currentTimeMillis() + 15000;
		while (width.get() == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (width.get() == null) {
			fail("image task did not finish");
		}
		return width.get();
	}
}
