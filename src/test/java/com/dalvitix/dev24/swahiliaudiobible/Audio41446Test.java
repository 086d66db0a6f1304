/*
 * Checks that a drag on Audio41446's seek bar reaches this screen's own service. The bar's maximum
 * is 5000, and progress 2000 becomes service position 2000 and label 0:02.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio41446's seek bar listener was written for it (the first commit pointed it at another
 * screen's listener).
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41446Test {
	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void seekBarSeeksTheTrack() throws Exception {
		PlaylistScreensTest.Screen<Audio41446> screen = new PlaylistScreensTest.Screen<>(Audio41446.class);
		screen.tapRow(0);
		SeekBar seekBar = (SeekBar) screen.activity.findViewById(R.id.seekbar);
		// A maximum of 5000 means the bar counts milliseconds, so progress maps one to one onto
		// the playback position.
		assertEquals(5000, seekBar.getMax());
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		screen.deliver();
		assertEquals(2000, screen.service.get().getPosition());
		// 2000 ms is 2 whole seconds, shown as 0:02.
		assertEquals("0:02", screen.text(R.id.time_current));
	}
}
