package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio41443's own fault: its progress runnable re-posted a field the screen does not have, so the
 * current time must be seen to follow playback.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41443Test {
	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void currentTimeFollowsPlayback() throws Exception {
		PlaylistScreensTest.Screen<Audio41443> screen = new PlaylistScreensTest.Screen<>(Audio41443.class);
		screen.tapRow(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("0:02", screen.text(R.id.time_current));
	}
}
