package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/**
 * Audio41436 ships a playlist entry to expand: the list is the two asset tracks plus the tracks
 * the stand-in's M3U lists, Refresh expands it again, and a saved list is reloaded within 24 hours.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio41436Test {
	private static final String[] EXPANDED = {"Track 1", "Track 2", "Expanded track 1", "Expanded track 2"};

	private StandInServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		DataSource.reset();
	}

	/** Runs the playlist manager on the intents the screen started, as its IntentService would, until none are left. */
	private static void runManager(PlaylistScreensTest.Screen<Audio41436> screen) {
		PlaylistScreensTest.Screen.idle();
		for (Intent intent; (intent = shadowOf(screen.app).getNextStartedService()) != null; ) {
			if (Audio41436_PlaylistManager.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildService(Audio41436_PlaylistManager.class).create().get().onHandleIntent(intent);
			} else if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
				screen.service.withIntent(intent).startCommand(0, 1);
			}
			PlaylistScreensTest.Screen.idle();
		}
	}

	private static void assertRows(PlaylistScreensTest.Screen<Audio41436> screen) {
		ListAdapter adapter = screen.list.getAdapter();
		assertEquals(EXPANDED.length, adapter.getCount());
		for (int i = 0; i < EXPANDED.length; i++) {
			TextView row = adapter.getView(i, null, screen.list).findViewById(android.R.id.text1);
			assertEquals(EXPANDED[i], row.getText().toString());
		}
	}

	@Test
	public void expandedListPlaysNextAndShowsTrackInfo() throws Exception {
		server = Radio62277Test.startStandIn();
		PlaylistScreensTest.Screen<Audio41436> screen = new PlaylistScreensTest.Screen<>(Audio41436.class);
		runManager(screen);
		assertRows(screen);

		screen.tapRow(0);
		assertTrue(screen.service.get().isPlaying());
		assertEquals("Track 1", screen.text(R.id.track_title));
		assertEquals("0:05", screen.text(R.id.time_total));

		screen.click(R.id.next);
		assertEquals("Track 2", screen.text(R.id.track_title));

		AlertDialog info = screen.trackInfo(0);
		assertEquals("Track 1", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void refreshExpandsAgainAndSavedListIsReloaded() throws Exception {
		server = Radio62277Test.startStandIn();
		PlaylistScreensTest.Screen<Audio41436> first = new PlaylistScreensTest.Screen<>(Audio41436.class);
		runManager(first);
		Playlist expanded = first.activity.playlist;

		shadowOf(first.activity).clickMenuItem(R.id.refresh);
		runManager(first);
		assertNotSame(expanded, first.activity.playlist);
		assertRows(first);

		// Without the stand-in, a new start can only show the saved list (it is less than a day old).
		server.stop();
		server = null;
		PlaylistScreensTest.Screen<Audio41436> second = new PlaylistScreensTest.Screen<>(Audio41436.class);
		runManager(second);
		assertRows(second);
	}

	@Test
	public void aReloadedListKeepsTheTrackTheServiceMovedOnTo() throws Exception {
		server = Radio62277Test.startStandIn();
		PlaylistScreensTest.Screen<Audio41436> first = new PlaylistScreensTest.Screen<>(Audio41436.class);
		runManager(first);
		first.tapRow(0);
		// Leaving saves the list on track 1; the service then goes on to track 2.
		first.controller.pause().stop().destroy();
		runManager(first);
		first.service.withIntent(new Intent(AudioService.ACTION_NEXT)).startCommand(0, 2);

		PlaylistScreensTest.Screen<Audio41436> second = new PlaylistScreensTest.Screen<>(Audio41436.class, first.service);
		runManager(second);
		assertEquals(1, second.service.get().getPlaylist().getCurrentIndex());
		assertEquals("Track 2", second.service.get().getNowPlayingText());
	}
}
