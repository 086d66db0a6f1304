package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio41424 drives its blink timer the other way round from the other screens (its start and
 * pause calls were swapped onto stop and start): the current time blinks only while paused.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41424Test {
	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void currentTimeBlinksOnlyWhilePaused() throws Exception {
		PlaylistScreensTest.Screen<Audio41424> screen = new PlaylistScreensTest.Screen<>(Audio41424.class);
		View time = screen.activity.findViewById(R.id.time_current);
		screen.tapRow(0);

		screen.click(R.id.pause);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, time.getVisibility());

		screen.click(R.id.play);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, time.getVisibility());
	}
}
