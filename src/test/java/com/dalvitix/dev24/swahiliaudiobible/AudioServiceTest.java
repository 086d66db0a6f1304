/*
 * Exercises AudioService and SoundboardService with Robolectric's ShadowMediaPlayer in place of
 * real playback. setUp gives the two asset WAVs 5000 ms of media info and turns state, position
 * and error broadcasts into strings in events. It also builds a two-track playlist and binds the
 * service. Each test sends action intents through send, which starts a command and idles the main
 * looper, so player callbacks and broadcasts have run before the asserts.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService bound and started as the screens do it, playing the placeholder asset tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
	/**
	 * Asset folder holding track01.wav and track02.wav; the playlist's item paths are relative to
	 * it.
	 */
	private static final String FOLDER = "Audio41430/playlist_352942_214224_41430";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Ordered log of broadcasts. State changes are logged as the state string. Position and error
	 * broadcasts are logged as NAME=value, with NAME the text after the last dot of the action.
	 */
	private final List<String> events = new ArrayList<String>();
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// For example, a position broadcast at 1500 becomes POSITION_CHANGED=1500, and a
			// failed track becomes ERROR=Could not play Missing.
			String name = action.substring(action.lastIndexOf('.') + 1);
			if (AudioService.BROADCAST_STATE_CHANGED.equals(action))
				events.add(intent.getStringExtra(AudioService.EXTRA_STATE));
			else if (AudioService.BROADCAST_POSITION_CHANGED.equals(action))
				events.add(name + "=" + intent.getIntExtra(AudioService.EXTRA_SEEK_POSITION, 0));
			else if (AudioService.BROADCAST_ERROR.equals(action))
				events.add(name + "=" + intent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
		}
	};
	/**
	 * bind replaces controller and service, so after bind(SoundboardService.class) every send goes
	 * to the soundboard service.
	 */
	private ServiceController<? extends AudioService> controller;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() throws Exception
	{
		// The asset's file descriptor is told apart by its offset in the apk.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// Each asset is keyed by the transformed descriptor plus its offset and length, so a
		// player opened on the same asset finds a 5000 ms duration.
		for (String track : new String[] {"track01.wav", "track02.wav"})
		{
			AssetFileDescriptor fd = app.getAssets().openFd(FOLDER + "/" + track);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()),
					new ShadowMediaPlayer.MediaInfo(5000, 0));
			fd.close();
		}
		IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
		filter.addAction(AudioService.BROADCAST_POSITION_CHANGED);
		filter.addAction(AudioService.BROADCAST_ERROR);
		app.registerReceiver(receiver, filter);
		playlist = new Playlist(FOLDER, "Test", Arrays.asList(
				new AudioItem("track01.wav", "One", "", TrackType.ASSET),
				new AudioItem("track02.wav", "Two", "", TrackType.ASSET)));
		bind(AudioService.class);
	}

	@After
	public void tearDown()
	{
		app.unregisterReceiver(receiver);
		DataSource.reset();
	}

	private void bind(Class<? extends AudioService> type)
	{
		// The intent and the setters mirror the screens' start: player type 0, this playlist, and
		// auto-play off.
		Intent intent = new Intent(AudioService.ACTION_START, null, app, type);
		intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 0);
		controller = Robolectric.buildService(type, intent).create().bind();
		// onBind is called directly to get the ServiceBinder, and its getService returns the
		// instance the tests drive.
		service = (AudioService) ((ServiceBinder) controller.get().onBind(intent)).getService();
		service.setPlaylist(playlist);
		service.setPlayerType(0);
		service.setAutoPlay(false);
	}

	private void send(String action, int trackIndex)
	{
		Intent intent = new Intent(action, null, app, service.getClass());
		// Tests pass -1 as the track index for actions that take no track.
		intent.putExtra(AudioService.EXTRA_TRACK_INDEX, trackIndex);
		controller.withIntent(intent).startCommand(0, 1);
		// Idling lets the player's queued prepare and completion callbacks run, so their
		// broadcasts are in events before any assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsPausesResumesAndSeeksAnAssetTrack()
	{
		send(service.getPlayAction(), 0);
		assertEquals(Arrays.asList("Preparing", "Playing"), events);
		assertEquals("One", service.getNowPlayingText());
		assertEquals(5000, service.getDuration());

		service.seekTo(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1500, service.getPosition());

		send(service.getPauseAction(), -1);
		send(service.getPlayAction(), 0);
		// The broadcast from the seek at 1500 sits between Playing and Paused. Resuming then keeps
		// position 1500 rather than restarting the track.
		assertEquals(Arrays.asList("Preparing", "Playing", "POSITION_CHANGED=1500", "Paused", "Playing"), events);
		assertEquals(1500, service.getPosition());
	}

	@Test
	public void nextAndPreviousMoveThroughThePlaylist()
	{
		send(service.getPlayAction(), 0);
		send(service.getNextAction(), -1);
		assertEquals("Two", service.getNowPlayingText());
		assertTrue(service.isPlaying());
		send(service.getPreviousAction(), -1);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals("One", service.getNowPlayingText());
	}

	@Test
	public void completionFollowsTheRepeatMode()
	{
		// Track index 1 plays past its 5000 ms end, since 5100 ms of looper time is allowed. OFF
		// then stops, ONE_TRACK replays Two, and ALL_TRACKS wraps to One.
		String[] expected = {"Stopped", "Two", "One"};
		RepeatMode[] modes = {RepeatMode.OFF, RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS};
		for (int i = 0; i < modes.length; i++)
		{
			service.setRepeatMode(modes[i]);
			send(service.getPlayAction(), 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
			assertEquals(modes[i].name(), expected[i],
					service.isStopped() ? "Stopped" : service.getNowPlayingText());
		}
	}

	@Test
	public void aBadSourceBroadcastsAnError()
	{
		service.setPlaylist(new Playlist(FOLDER, "Bad", Arrays.asList(
				new AudioItem("missing.wav", "Missing", "", TrackType.ASSET))));
		send(service.getPlayAction(), 0);
		assertTrue(events.toString(), events.contains("Stopped"));
		// The error broadcast comes last, after the service has already broadcast Stopped.
		assertEquals("ERROR=Could not play Missing", events.get(events.size() - 1));
		assertTrue(service.isStopped());
	}

	@Test
	public void aRowChosenAfterStopStartsAtItsBeginning()
	{
		send(service.getPlayAction(), 0);
		send(service.getStopAction(), -1);
		// A seek to 4000 made while stopped must not carry over: choosing row 1 starts Two under
		// 1000 ms.
		service.seekTo(4000);
		send(service.getPlayAction(), 1);
		assertEquals("Two", service.getNowPlayingText());
		assertTrue("starts at " + service.getPosition(), service.getPosition() < 1000);
	}

	@Test
	public void soundboardPlaysByItsOwnActions()
	{
		bind(SoundboardService.class);
		send(service.getPlayAction(), 1);
		assertTrue(service.getPlayAction().contains("soundboard"));
		assertTrue(service.isPlaying());
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Playing on the soundboard requested audio focus from the shadowed AudioManager.
		assertNotNull(shadowOf(audioManager).getLastAudioFocusRequest());
		send(service.getPauseAction(), -1);
		assertTrue(service.isPaused());

		// A sound that is no playlist track starts at the offset its intent gives.
		String sound = "http://localhost/sound.wav";
		// The URL sound gets its own media info so it can be prepared. The intent's 3000 ms offset
		// becomes its starting position.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(5000, 0));
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.soundboard.action.URL", null, app, service.getClass());
		intent.putExtra(AudioService.EXTRA_URL, sound);
		intent.putExtra(AudioService.EXTRA_START_OFFSET, 3000L);
		controller.withIntent(intent).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isPlaying());
		assertEquals(3000, service.getPosition());
	}
}
