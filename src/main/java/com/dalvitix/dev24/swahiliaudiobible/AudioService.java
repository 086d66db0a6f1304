package com.dalvitix.dev24.swahiliaudiobible;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Plays the tracks of a {@link Playlist} with a MediaPlayer. Screens bind it to read its state and
 * start it with the actions of the get*Action methods to control it. Every change of state, track,
 * now-playing text and position goes out as a broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public static final String ACTION_START = "com.dalvitix.dev24.swahiliaudiobible.audio.action.START";
	public static final String ACTION_PLAY = "com.dalvitix.dev24.swahiliaudiobible.audio.action.PLAY";
	public static final String ACTION_PAUSE = "com.dalvitix.dev24.swahiliaudiobible.audio.action.PAUSE";
	public static final String ACTION_STOP = "com.dalvitix.dev24.swahiliaudiobible.audio.action.STOP";
	public static final String ACTION_NEXT = "com.dalvitix.dev24.swahiliaudiobible.audio.action.NEXT";
	public static final String ACTION_PREVIOUS = "com.dalvitix.dev24.swahiliaudiobible.audio.action.PREVIOUS";

	public static final String EXTRA_TRACK_INDEX = "com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX";
	public static final String EXTRA_PLAYER_TYPE = "com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE";
	public static final String EXTRA_URL = "com.dalvitix.dev24.swahiliaudiobible.extra.URL";
	public static final String EXTRA_START_OFFSET = "com.dalvitix.dev24.swahiliaudiobible.extra.START_OFFSET";

	public static final String BROADCAST_STATE_CHANGED = "com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED";
	public static final String BROADCAST_POSITION_CHANGED = "com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED";
	public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String BROADCAST_TRACK_CHANGED = "com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED";
	public static final String BROADCAST_ERROR = "com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR";

	public static final String EXTRA_STATE = "com.dalvitix.dev24.swahiliaudiobible.extra.STATE";
	public static final String EXTRA_SEEK_POSITION = "com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION";
	public static final String EXTRA_NOW_PLAYING_TEXT = "com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT";
	public static final String EXTRA_ERROR_MESSAGE = "com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE";

	private static final int NOTIFICATION_ID = 1;

	/**
	 * Read and set by subclasses; every change other than Focused/NotFocused goes through
	 * setPlaybackState so that it is broadcast.
	 */
	PlaybackState playbackState = PlaybackState.Stopped;
	FocusState focusState = FocusState.NotFocused;
	AudioFocusHelper focusHelper;

	/**
	 * Null until a source is prepared, and again after stop or an error.
	 */
	PlayerControl playerControl;

	private MediaPlayer player;
	private Playlist playlist;
	private AudioItem currentItem;
	private String nowPlayingText = "";
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int playerType;
	private boolean autoPlay;
	private int startPosition;
	private boolean streaming;
	private boolean liveStream;

	public AudioService()
	{

	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		focusHelper = new AudioFocusHelper(this);
	}

	@Override
	public void onDestroy()
	{
		releasePlayer();
		stopForeground(true);
		if (focusHelper != null)
		{
			focusHelper.abandonFocus();
		}
		focusState = FocusState.NotFocused;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_PLAY.equals(action))
			{
				playFromIntent(intent);
			}
			else if (ACTION_PAUSE.equals(action))
			{
				pause(true);
			}
			else if (ACTION_STOP.equals(action))
			{
				stop();
			}
			else if (ACTION_NEXT.equals(action))
			{
				skip();
			}
			else if (ACTION_PREVIOUS.equals(action))
			{
				rewind();
			}
		}

		// START and unknown actions are ignored.
		return START_NOT_STICKY;
	}

	/**
	 * The player type number sent with every state broadcast (0 audio, 3 radio, as the screens
	 * set it).
	 */
	int getKind()
	{
		return playerType;
	}

	/**
	 * The audio stream the player plays on.
	 */
	int getSourceType()
	{
		return AudioManager.STREAM_MUSIC;
	}

	public String getPlayAction()
	{
		return ACTION_PLAY;
	}

	public String getPauseAction()
	{
		return ACTION_PAUSE;
	}

	public String getStopAction()
	{
		return ACTION_STOP;
	}

	public String getNextAction()
	{
		return ACTION_NEXT;
	}

	public String getPreviousAction()
	{
		return ACTION_PREVIOUS;
	}

	/**
	 * Asks for the audio focus unless it is held already.
	 */
	void refreshFocusState()
	{
		if (focusState != FocusState.Focused)
		{
			if (focusHelper != null)
			{
				if (focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
					focusState = FocusState.Focused;
			}
		}
	}

	/**
	 * PLAY: plays the track at the TRACK_INDEX extra of the playlist (the playlist's current
	 * index when the extra is -1 or missing). A paused track that is asked for again resumes.
	 */
	void playFromIntent(Intent intent)
	{
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		if (playlist == null)
		{
			return;
		}

		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		if (index < 0)
		{
			index = playlist.getCurrentIndex();
		}
		if (index < 0)
		{
			index = 0;
		}
		if (!playlist.isValidIndex(index))
		{
			return;
		}

		AudioItem item = playlist.getItem(index);
		if ((playbackState == PlaybackState.Paused) && AudioItem.isSame(item, currentItem))
		{
			playlist.setCurrentIndex(index);
			resume();
		}
		else
		{
			playTrack(index);
		}
	}

	/**
	 * Prepares the track at the given playlist index; onPrepared starts it.
	 */
	private void playTrack(int index)
	{
		releasePlayer();
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		liveStream = currentItem.getType().isLiveStream();
		streaming = !currentItem.isAsset();
		setNowPlayingText(currentItem.getTitle());
		sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));

		player = createPlayer();
		try
		{
			if (currentItem.isAsset())
			{
				String folder = playlist.getFolder();
				String path = ((folder == null) || (folder.length() == 0))
						? currentItem.getUri() : folder + "/" + currentItem.getUri();
				AssetFileDescriptor fd = getAssets().openFd(path);
				try
				{
					player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				}
				finally
				{
					fd.close();
				}
			}
			else
			{
				player.setDataSource(currentItem.getUri());
			}
			setPlaybackState(PlaybackState.Preparing);
			player.prepareAsync();
		}
		catch (Exception e)
		{
			error();
		}
	}

	/**
	 * URL: plays the URL extra, which is not a playlist track, from the START_OFFSET extra (ms).
	 */
	void playUrl(Intent intent)
	{
		String url = intent.getStringExtra(EXTRA_URL);
		if (url == null)
		{
			return;
		}
		long offset = intent.getLongExtra(EXTRA_START_OFFSET, 0);

		releasePlayer();
		currentItem = null;
		liveStream = false;
		streaming = true;
		startPosition = (int) offset;
		setNowPlayingText(url);
		sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));

		player = createPlayer();
		try
		{
			player.setDataSource(url);
			setPlaybackState(PlaybackState.Preparing);
			player.prepareAsync();
		}
		catch (Exception e)
		{
			error();
			return;
		}

		if (offset == 0)
		{
			onSourceUrl(url);
		}
		else
		{
			onSourceUrlWithOffset(url, offset);
		}
	}

	private MediaPlayer createPlayer()
	{
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(getSourceType());
		mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		// The player control, the seek to the start position and the focus request come before
		// onPrepared runs, which subclasses override.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				playerControl = new PlayerControl(mp, !liveStream);
				if ((startPosition > 0) && playerControl.supports(PlayerCommand.SEEK_TO))
				{
					playerControl.seekTo(startPosition);
				}
				startPosition = 0;
				refreshFocusState();
				AudioService.this.onPrepared(mp);
			}
		});
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		return mediaPlayer;
	}

	/**
	 * Starts the prepared track, already at its start position.
	 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		setPlaybackState(PlaybackState.Playing);

		showNotification(getNowPlayingText()
				+ " (" + getString(R.string.audio_notification_playing) + ")");

		startForeground();
	}

	/**
	 * At the end of a track the playlist moves on as its repeat mode and play order say (the same
	 * track again, the next one, or after the last one the first); with nowhere to go, playback
	 * stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if ((currentItem != null) && (playlist != null) && playlist.moveToNext(AdvanceReason.COMPLETED))
		{
			playTrack(playlist.getCurrentIndex());
		}
		else
		{
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		error();
		return true;
	}

	/**
	 * Drops the player, goes to Stopped and broadcasts "Could not play" with the track's title.
	 */
	private void error()
	{
		stop();
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_error_playing, getNowPlayingText()));
		sendBroadcast(intent);
	}

	/**
	 * Sets the state, applies it to a prepared player (Playing starts it, Paused pauses it),
	 * copies it into the playlist and broadcasts it.
	 */
	void setPlaybackState(PlaybackState state)
	{
		playbackState = state;
		if ((player != null) && (playerControl != null))
		{
			if ((state == PlaybackState.Playing) && !player.isPlaying())
			{
				player.start();
			}
			else if ((state == PlaybackState.Paused) && player.isPlaying())
			{
				player.pause();
			}
		}
		if (playlist != null)
		{
			playlist.setPlaybackState(state);
		}

		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, getKind());
		sendBroadcast(intent);
	}

	private void setNowPlayingText(String text)
	{
		nowPlayingText = (text != null) ? text : "";
		Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
		sendBroadcast(intent);
	}

	/**
	 * Shows the ongoing notification with the given text.
	 */
	void showNotification(String text)
	{
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, buildNotification(text));
	}

	@SuppressWarnings("deprecation")
	private Notification buildNotification(String text)
	{
		return new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.build();
	}

	/**
	 * Keeps the service in the foreground with the notification of the playing track.
	 */
	void startForeground()
	{
		startForeground(NOTIFICATION_ID, buildNotification(getNowPlayingText()
				+ " (" + getString(R.string.audio_notification_playing) + ")"));
	}

	/**
	 * PAUSE: pauses a playing track.
	 *
	 * @param abandonFocus true to give the audio focus back (the user paused)
	 */
	void pause(boolean abandonFocus)
	{
		if ((playbackState == PlaybackState.Playing) && (playerControl != null))
		{
			setPlaybackState(PlaybackState.Paused);
			stopForeground(false);
			if (abandonFocus && (focusHelper != null))
			{
				focusHelper.abandonFocus();
				focusState = FocusState.NotFocused;
			}
			onPaused();
		}
	}

	/**
	 * Pauses only while playing, keeping the audio focus.
	 */
	void pauseIfPlaying()
	{
		if (playbackState == PlaybackState.Playing)
		{
			pause(false);
		}
	}

	/**
	 * Resumes a paused track; other states are left alone.
	 */
	void playIfPaused(Intent intent)
	{
		if (playbackState == PlaybackState.Paused)
		{
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			resume();
		}
	}

	private void resume()
	{
		refreshFocusState();
		setPlaybackState(PlaybackState.Playing);
		startForeground();
	}

	/**
	 * STOP: drops the player and leaves the foreground.
	 */
	void stop()
	{
		releasePlayer();
		startPosition = 0;
		setPlaybackState(PlaybackState.Stopped);
		stopForeground(true);
		if (focusHelper != null)
		{
			focusHelper.abandonFocus();
		}
		focusState = FocusState.NotFocused;
		onStopped();
	}

	/**
	 * NEXT: plays the next track of the playlist's play order.
	 */
	void skip()
	{
		if ((playlist != null) && playlist.moveToNext(AdvanceReason.MANUAL))
		{
			playTrack(playlist.getCurrentIndex());
			onSkipped();
		}
	}

	/**
	 * PREVIOUS: plays the previous track of the playlist's play order.
	 */
	void rewind()
	{
		if ((playlist != null) && playlist.previous())
		{
			playTrack(playlist.getCurrentIndex());
			onRewound();
		}
	}

	private void releasePlayer()
	{
		playerControl = null;
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	/**
	 * Hooks for subclasses, called after a rewind, pause, stop or skip, and when a URL source is
	 * set (with its start offset in ms when that is not 0).
	 */
	protected void onRewound()
	{

	}

	protected void onPaused()
	{

	}

	protected void onStopped()
	{

	}

	protected void onSkipped()
	{

	}

	protected void onSourceUrl(final String url)
	{

	}

	protected void onSourceUrlWithOffset(String url, long offset)
	{

	}

	/**
	 * Seeks the loaded track (and broadcasts the new position); with no loaded track, nothing
	 * happens.
	 */
	public void seekTo(int position)
	{
		if (playerControl != null)
		{
			if (playerControl.supports(PlayerCommand.SEEK_TO))
			{
				playerControl.seekTo(position);
				Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
				intent.putExtra(EXTRA_SEEK_POSITION, position);
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * The position, in ms, at which the next prepared track starts; the playing track is not moved.
	 */
	public void setStartPosition(int position)
	{
		startPosition = position;
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	/**
	 * The playlist that PLAY, NEXT and PREVIOUS use; the playing track goes on until the next PLAY.
	 */
	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		if (playlist != null)
		{
			playlist.setPlaybackState(playbackState);
		}
	}

	/**
	 * The player type number (0 audio, 3 radio) sent with state broadcasts.
	 */
	public void setPlayerType(int playerType)
	{
		this.playerType = playerType;
	}

	/**
	 * Kept for the screens, which always pass false; playback never starts by itself.
	 */
	public void setAutoPlay(boolean autoPlay)
	{
		this.autoPlay = autoPlay;
	}

	public PlaybackState getState()
	{
		return playbackState;
	}

	public boolean isPlaying()
	{
		return playbackState == PlaybackState.Playing;
	}

	public boolean isPaused()
	{
		return playbackState == PlaybackState.Paused;
	}

	public boolean isStopped()
	{
		return playbackState == PlaybackState.Stopped;
	}

	/**
	 * @return true while stopped with no track ever chosen
	 */
	public boolean isIdle()
	{
		return (playbackState == PlaybackState.Stopped) && (currentItem == null);
	}

	/**
	 * @return true if the current track is not a bundled asset (it plays from the network)
	 */
	public boolean isStreaming()
	{
		return streaming && (playbackState != PlaybackState.Stopped);
	}

	/**
	 * @return true if a track is prepared (paused or playing), so position and duration are known
	 */
	public boolean hasTrack()
	{
		return playerControl != null;
	}

	/**
	 * @return the playlist item being played, or null
	 */
	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	/**
	 * @return the title of the track being played, or an empty string
	 */
	public String getNowPlayingText()
	{
		return nowPlayingText;
	}

	/**
	 * @return the position in ms, or -1 with no prepared track
	 */
	public int getPosition()
	{
		return (playerControl != null) ? player.getCurrentPosition() : -1;
	}

	/**
	 * @return the duration in ms, or -1 with no prepared track or for a live stream
	 */
	public int getDuration()
	{
		return ((playerControl != null) && !liveStream) ? player.getDuration() : -1;
	}

	/**
	 * @return the repeat mode of the service's playlist (the last one set without a playlist)
	 */
	public RepeatMode getRepeatMode()
	{
		return (playlist != null) ? playlist.getRepeatMode() : repeatMode;
	}

	/**
	 * Sets the repeat mode that the service's playlist follows at each track's end.
	 */
	public void setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
	}

	/**
	 * @return the order of the service's playlist (SEQUENTIAL without one)
	 */
	public PlaylistMode getPlaylistMode()
	{
		return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}
}
