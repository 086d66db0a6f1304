/*
 * Drives the Radio62277 screen through PlaylistScreensTest.Screen, with ShadowMediaPlayer told how
 * the shipped stream behaves. The three tests cover playing, stopping and reading the status page;
 * a refused connection; and sharing. The tests that need a server start a StandInServer on the
 * port the stream URL names. tearDown stops any server still held and resets the DataSource
 * registrations, so shadow setup from one test does not reach the next.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.IOException;
import java.net.BindException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/**
 * The radio screen, opened from the launcher: it plays its shipped live stream from the stand-in
 * server and reads the stream's status page as its track info.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio62277Test {
	/**
	 * Null unless a test started a server and has not stopped it itself.
	 */
	StandInServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		DataSource.reset();
	}

	/** The stream the radio ships, as the player is handed it. */
	static DataSource stream(PlaylistScreensTest.Screen<Radio62277> screen) {
		// The first entry of R.array.Radio62277_track_files becomes a DataSource the same way the
		// player's source does. Media info and exceptions registered on it therefore match what
		// the player is given.
		return DataSource.toDataSource(screen.app.getResources().getStringArray(R.array.Radio62277_track_files)[0]);
	}

	/** The stand-in on the port the shipped stream names (another test run may hold it a moment). */
	static StandInServer startStandIn() throws Exception {
		// On BindException it sleeps 500 ms and retries, and it rethrows when i reaches 60. That
		// allows 61 attempts, about 30 seconds of waiting.
		for (int i = 0; ; i++) {
			try {
				return StandInServer.start(StandInServer.DEFAULT_PORT);
			} catch (BindException e) {
				if (i == 60) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	@Test
	public void playsTheStreamStopsAndShowsItsStatusPage() throws Exception {
		server = startStandIn();
		PlaylistScreensTest.Screen<Radio62277> screen = new PlaylistScreensTest.Screen<>(Radio62277.class);
		// The MediaInfo arguments are a duration of 3600000 ms (one hour) and a preparation delay
		// of 0.
		ShadowMediaPlayer.addMediaInfo(stream(screen), new ShadowMediaPlayer.MediaInfo(3600000, 0));

		screen.click(R.id.play);
		assertTrue(screen.service.get().isPlaying());
		assertEquals(3, screen.service.get().getKind());
		assertEquals("Live radio", screen.text(R.id.track_title));

		screen.click(R.id.stop);
		assertTrue(screen.service.get().isStopped());
		// After stop, the elapsed-time view reads 0:00.
		assertEquals("0:00", screen.text(R.id.time_current));

		AlertDialog info = screen.trackInfo(0);
		String lines = System.getProperty("line.separator");
		assertEquals("Live radio" + lines + lines + StandInServer.SONG_TITLE,
				((TextView) info.findViewById(R.id.title_text)).getText().toString());
		String shoutcast = ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString();
		// The status page body "1,1,3,100,2,128,title" gives status 1, shown as online. It also
		// gives current listeners 1 with unique 2, peak 3, max 100 and bitrate 128.
		assertEquals(screen.activity.getString(R.string.metadata_status_online) + lines
				+ screen.activity.getString(R.string.metadata_current_listeners, 1, 2) + lines
				+ screen.activity.getString(R.string.metadata_peak_listeners, 3) + lines
				+ screen.activity.getString(R.string.metadata_max_listeners, 100) + lines
				+ screen.activity.getString(R.string.metadata_bitrate, 128), shoutcast);

		// Opened again after OK, once the status page is gone, it shows the new data.
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		server.stop();
		// The field is cleared so tearDown does not stop the server a second time.
		server = null;
		info = screen.trackInfo(0);
		assertEquals("Live radio", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void anUnreachableStreamShowsTheServicesError() throws Exception {
		PlaylistScreensTest.Screen<Radio62277> screen = new PlaylistScreensTest.Screen<>(Radio62277.class);
		// No server is started; the shadow player throws this IOException for the stream's source.
		ShadowMediaPlayer.addException(stream(screen), new IOException("Connection refused"));

		screen.click(R.id.play);
		assertTrue(screen.service.get().isStopped());
		// The title view shows audio_error_playing filled with the track title.
		assertEquals(screen.activity.getString(R.string.audio_error_playing, "Live radio"),
				screen.text(R.id.track_title));
	}

	@Test
	public void sharingTheStreamSendsItsTitleOnceAndItsUrl() throws Exception {
		PlaylistScreensTest.Screen<Radio62277> screen = new PlaylistScreensTest.Screen<>(Radio62277.class);
		// The item has id 0 and group id 4. Passing it straight to onContextItemSelected bypasses
		// building the context menu.
		RoboMenuItem item = new RoboMenuItem(0);
		item.setGroupId(4);
		screen.activity.onContextItemSelected(item);
		Intent sent = Shadows.shadowOf(screen.activity).getNextStartedActivity();
		// The expected share text is listening_to filled with the title and the URL joined by one
		// space, so the title appears only once.
		assertEquals(screen.activity.getString(R.string.listening_to, "Live radio " + screen.app.getResources().getStringArray(R.array.Radio62277_track_files)[0]),
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
