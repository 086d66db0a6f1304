/*
 * Checks that a playlist saved from Audio41432 is taken up by Audio41432_PlaylistManager. The test
 * finds the manager's intent among the started services, hands it to PlaylistManagersTest.handle
 * and expects Audio41432_playlist.json in the files directory.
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
 * Audio41432's own fault: its intents carried another package prefix than its playlist manager
 * and the playback service.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41432Test {
	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void savedPlaylistReachesItsManager() throws Exception {
		PlaylistScreensTest.Screen<Audio41432> screen = new PlaylistScreensTest.Screen<>(Audio41432.class);
		screen.activity.savePlaylist();
		Intent request = shadowOf(screen.app).getNextStartedService();
		// Other started services are passed over until the manager's intent turns up; with no
		// match, the null intent ends the test with an exception.
		while (!Audio41432_PlaylistManager.class.getName().equals(request.getComponent().getClassName())) {
			request = shadowOf(screen.app).getNextStartedService();
		}
		PlaylistManagersTest.handle(Audio41432_PlaylistManager.class, request);
		assertTrue(new File(screen.app.getFilesDir(), "Audio41432_playlist.json").exists());
	}
}
