/*
 * Drives the Audio41422 playlist screen under Robolectric through the shared Screen helper. It
 * checks the transport buttons, the seek bar, the shuffle and repeat modes and whether they are
 * kept, the track info dialog, sharing, and two menu items.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of the playlist screen Audio41422, opened from the launcher (the jobs all playlist
 * screens share are in {@link PlaylistScreensTest}).
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41422Test {
	/**
	 * A new screen is built in setUp and again partway through a test to stand for a restart.
	 */
	PlaylistScreensTest.Screen<Audio41422> screen;
	String[] titles;

	@Before
	public void setUp() throws Exception {
		screen = new PlaylistScreensTest.Screen<>(Audio41422.class);
		titles = screen.titles();
	}

	@After
	public void tearDown() {
		// Clears Robolectric's static DataSource state, so media set up in one test does not carry
		// over into the next.
		DataSource.reset();
	}

	/**
	 * Returns the drawable resource id the indicator ImageView was built from, so a mode change
	 * can be checked against a resource id.
	 */
	int indicator(int id) {
		ImageView view = (ImageView) screen.activity.findViewById(id);
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pauseResumePreviousAndStop() {
		// Starts from the second row so that prev has an earlier track to go back to, which should
		// be titles[0].
		screen.tapRow(1);
		screen.click(R.id.pause);
		assertTrue(screen.service.get().isPaused());
		assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.activity.findViewById(R.id.pause).getVisibility());

		screen.click(R.id.play);
		assertTrue(screen.service.get().isPlaying());
		assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.pause).getVisibility());

		screen.click(R.id.prev);
		assertEquals(titles[0], screen.text(R.id.track_title));

		shadowOf(screen.activity).clickMenuItem(R.id.stop);
		screen.deliver();
		assertTrue(screen.service.get().isStopped());
		// After stop, the shown position is expected to be back at 0 ms, which TimeFormatter
		// writes as 0:00.
		assertEquals("0:00", screen.text(R.id.time_current));
	}

	@Test
	public void seekBarSeeksTheTrack() {
		screen.tapRow(0);
		SeekBar seekBar = (SeekBar) screen.activity.findViewById(R.id.seekbar);
		// The first track is expected to last 5000 ms, so the bar's range runs from 0 to 5000.
		assertEquals(5000, seekBar.getMax());
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		screen.deliver();
		assertEquals(2000, screen.service.get().getPosition());
		// 2000 ms is 0 minutes and 2 seconds, and the seconds are padded to two digits, giving
		// 0:02.
		assertEquals("0:02", screen.text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatModesShowAndSurviveARestart() throws Exception {
		assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(R.id.indicator_shuffle));
		screen.click(R.id.indicator_shuffle_box);
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
		screen.click(R.id.indicator_repeat_box);
		// One tap on the repeat box is expected to give repeat-one; repeat-all is then chosen from
		// the menu.
		assertEquals(R.drawable.ic_indicator_repeat_one, indicator(R.id.indicator_repeat));
		shadowOf(screen.activity).clickMenuItem(R.id.repeat_mode_all);
		assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));

		// On the rebuilt screen both modes must come back, in the indicators and as checked menu
		// items.
		screen = new PlaylistScreensTest.Screen<>(Audio41422.class);
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));
		MenuBuilder menu = new MenuBuilder(screen.activity);
		screen.activity.onCreateOptionsMenu(menu);
		screen.activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());

		shadowOf(screen.activity).clickMenuItem(R.id.shuffle_mode_off);
		assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(R.id.indicator_shuffle));
	}

	@Test
	public void trackInfoOfAnUnreadableItemAndOfNoItem() throws Exception {
		// Swaps in a one-item playlist whose asset is named as not shipped; the dialog is then
		// expected to show only the item's title and description, with the artist row hidden.
		screen.activity.playlist = new Playlist(PlaylistScreensTest.Screen.folder(Audio41422.class), "T",
				Arrays.asList(new AudioItem("missing.wav", "Gone", "Not shipped", TrackType.ASSET)));
		AlertDialog info = screen.trackInfo(0);
		assertEquals("Gone", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
		assertEquals("Not shipped", ((TextView) info.findViewById(R.id.description_text)).getText().toString());

		// Opening dialog 3 on its own is expected to end, once idle runs, in the
		// unable-to-get-track-info toast.
		screen.activity.showDialog(3);
		PlaylistScreensTest.Screen.idle();
		assertEquals(screen.activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsWhatIsPlaying() {
		screen.tapRow(0);
		shadowOf(screen.activity).clickMenuItem(R.id.share);
		Intent sent = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The shared text is the listening_to string filled in with the title of the track that is
		// playing.
		assertEquals(screen.activity.getString(R.string.listening_to, titles[0]), sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutFromTheMenu() {
		shadowOf(screen.activity).clickMenuItem(R.id.about_item);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About Swahili Audio Bible", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void goToCurrentTrackSaysThereIsNone() {
		screen.tapRow(0);
		// Even after row 0 is tapped, this menu item is expected to answer with the
		// no-current-track toast.
		shadowOf(screen.activity).clickMenuItem(R.id.goto_current_track);
		assertEquals(screen.activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}
}
