/*
 * Drives Audio41430 on Robolectric's main looper. Tapping a row starts playback and pausing makes
 * the current-time label blink. A user change on the seek bar moves both the service position and
 * that label.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio41430's own faults: its blink timer slot held a cache task, and its current-time setter
 * was private where its helpers call it.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41430Test {
	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void pausedTimeBlinks() throws Exception {
		PlaylistScreensTest.Screen<Audio41430> screen = new PlaylistScreensTest.Screen<>(Audio41430.class);
		screen.tapRow(0);
		screen.click(R.id.pause);
		View time = screen.activity.findViewById(R.id.time_current);
		// One 500 ms step of looper time hides the label, and the next 500 ms shows it again, so
		// both halves of the blink are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, time.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, time.getVisibility());
	}

	@Test
	public void seekingShowsTheTime() throws Exception {
		PlaylistScreensTest.Screen<Audio41430> screen = new PlaylistScreensTest.Screen<>(Audio41430.class);
		screen.tapRow(0);
		SeekBar seekBar = (SeekBar) screen.activity.findViewById(R.id.seekbar);
		// The listener is called directly with fromUser true, as a drag would call it, so no touch
		// events are needed.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
		screen.deliver();
		assertEquals(3000, screen.service.get().getPosition());
		// Position 3000 ms is 3 whole seconds, shown as minutes:seconds, which gives 0:03.
		assertEquals("0:03", screen.text(R.id.time_current));
	}
}
