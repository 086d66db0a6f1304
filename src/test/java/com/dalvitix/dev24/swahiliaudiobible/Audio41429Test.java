/*
 * Checks that saving a playlist on the Audio41429 screen ends with Audio41429_playlist.json in the
 * app's files directory. The screen's savePlaylist starts services, the test picks the intent
 * aimed at Audio41429_PlaylistManager, and PlaylistManagersTest.handle runs the manager on it.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio41429's own fault: its playlist manager used another package prefix than the
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41429Test {
	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void savedPlaylistReachesItsManager() throws Exception {
		PlaylistScreensTest.Screen<Audio41429> screen = new PlaylistScreensTest.Screen<>(Audio41429.class);
		screen.activity.savePlaylist();
		Intent request = shadowOf(screen.app).getNextStartedService();
		// Skips other started intents, such as ones for the playback service; if none matches,
		// getNextStartedService returns null and the loop fails with a NullPointerException.
		while (!Audio41429_PlaylistManager.class.getName().equals(request.getComponent().getClassName())) {
			request = shadowOf(screen.app).getNextStartedService();
		}
		PlaylistManagersTest.handle(Audio41429_PlaylistManager.class, request);
		assertTrue(new File(screen.app.getFilesDir(), "Audio41429_playlist.json").exists());
	}
}
