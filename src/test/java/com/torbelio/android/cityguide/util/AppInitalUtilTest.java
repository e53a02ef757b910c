/*
 * Verifies that the bundled city_guide.db asset is copied to "<version>_city_guide.db" in the
 * databases directory on a version's first run, that copies named for other versions are deleted,
 * and that a later call for the same version keeps the existing copy unchanged.
 */
package com.torbelio.android.cityguide.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torbelio.android.cityguide.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(AppTestRunner.class)
public class AppInitalUtilTest {

	@Test
	public void copiesTheBundledDatabaseOnAVersionsFirstRunAndRemovesOlderCopies() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File old1 = app.getDatabasePath("1_city_guide.db");
		File old2 = app.getDatabasePath("2_city_guide.db");
		// Both old files go in the same databases directory, so creating the parent once covers
		// both writes.
		old1.getParentFile().mkdirs();
		Files.write(old1.toPath(), new byte[] { 1 });
		Files.write(old2.toPath(), new byte[] { 2 });
		byte[] asset;
		try (InputStream in = app.getAssets().open("city_guide.db")) {
			asset = in.readAllBytes();
		}

		// Before the copy, no file exists for version "3".
		assertFalse(AppInitalUtil.checkCityGuideDBFileExists(app, "3"));
		assertTrue(AppInitalUtil.copyCityGuideDatabase(app, "3"));
		File copy = app.getDatabasePath("3_city_guide.db");
		assertTrue(AppInitalUtil.checkCityGuideDBFileExists(app, "3"));
		assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
		// Once version 3's copy exists, the copies named for versions 1 and 2 are gone.
		assertFalse(old1.exists());
		assertFalse(old2.exists());

		// later runs of the same version keep the copy, with the changes made in it
		Files.write(copy.toPath(), new byte[] { 3 });
		// The call still returns true when the copy is already there, and the byte written into
		// the copy survives, so changes made in it outlast restarts.
		assertTrue(AppInitalUtil.copyCityGuideDatabase(app, "3"));
		assertArrayEquals(new byte[] { 3 }, Files.readAllBytes(copy.toPath()));
	}
}
