package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio41448 calls the shared classes under one-letter names in the first commit; this checks the
 * controls whose calls were mended beyond the ones {@link PlaylistScreensTest} covers.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41448Test {
	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void pausePreviousStopAndShuffleReachTheService() throws Exception {
		PlaylistScreensTest.Screen<Audio41448> screen = new PlaylistScreensTest.Screen<>(Audio41448.class);
		String[] titles = screen.titles();
		screen.tapRow(1);
		screen.click(R.id.pause);
		assertTrue(screen.service.get().isPaused());

		screen.click(R.id.prev);
		assertEquals(titles[0], screen.text(R.id.track_title));

		screen.click(R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SHUFFLE, screen.service.get().getPlaylistMode());

		shadowOf(screen.activity).clickMenuItem(R.id.stop);
		screen.deliver();
		assertTrue(screen.service.get().isStopped());
	}
}
