package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio41437 shows the stored shuffle and repeat modes when it connects to the service (its
 * connection calls the screen's updateModeIcons), so they survive a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41437Test {
	@After
	public void tearDown() {
		DataSource.reset();
	}

	static int indicator(PlaylistScreensTest.Screen<Audio41437> screen, int id) {
		return shadowOf(((ImageView) screen.activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void modesShowAgainAfterARestart() throws Exception {
		PlaylistScreensTest.Screen<Audio41437> screen = new PlaylistScreensTest.Screen<>(Audio41437.class);
		screen.click(R.id.indicator_shuffle_box);
		screen.click(R.id.indicator_repeat_box);

		screen = new PlaylistScreensTest.Screen<>(Audio41437.class);
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(screen, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_one, indicator(screen, R.id.indicator_repeat));
	}
}
