package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio41447 builds a row's share text from title, album, artist and a third part it calls the
 * label, which is the track's year.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41447Test {
	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void sharingARowSendsItsTitle() throws Exception {
		PlaylistScreensTest.Screen<Audio41447> screen = new PlaylistScreensTest.Screen<>(Audio41447.class);
		RoboMenuItem item = new RoboMenuItem(1);
		item.setGroupId(4);
		screen.activity.onContextItemSelected(item);
		Intent sent = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(screen.activity.getString(R.string.listening_to, screen.titles()[1]), sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
