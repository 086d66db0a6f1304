package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio41442's own fault: its track info callbacks stored the item's path in fields the screen
 * never shows, so the dialog must show the track's description.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41442Test {
	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void trackInfoShowsTheDescription() throws Exception {
		PlaylistScreensTest.Screen<Audio41442> screen = new PlaylistScreensTest.Screen<>(Audio41442.class);
		String description = screen.app.getResources().getStringArray(R.array.Audio41442_track_descriptions)[0];
		AlertDialog info = screen.trackInfo(0);
		assertEquals(description, ((TextView) info.findViewById(R.id.description_text)).getText().toString());
	}
}
