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
 * Audio41444's own fault: its seek bar was given Audio41438's listener, so a drag must seek this
 * screen's service and move its time label.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41444Test {
	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void seekBarSeeksTheTrack() throws Exception {
		PlaylistScreensTest.Screen<Audio41444> screen = new PlaylistScreensTest.Screen<>(Audio41444.class);
		screen.tapRow(0);
		SeekBar seekBar = (SeekBar) screen.activity.findViewById(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		screen.deliver();
		assertEquals(2000, screen.service.get().getPosition());
		assertEquals("0:02", screen.text(R.id.time_current));
	}
}
