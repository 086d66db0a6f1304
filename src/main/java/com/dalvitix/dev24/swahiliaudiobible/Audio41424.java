/*
 * Shows the fixed Audio41424 track list with player controls and drives a bound AudioService by
 * sending it start-service intents. The playlist is either built at once from resource arrays or
 * loaded or expanded by Audio41424_PlaylistManager, whose results arrive through
 * Audio41424$PlaylistManagerReceiver. Playback updates arrive through
 * Audio41424$AudioServiceReceiver. onStart registers the receivers and binds the service, and
 * onStop undoes both. Shuffle and repeat modes are kept in shared preferences and pushed onto both
 * the activity's playlist and the service's. A long-press menu offers sound, share and track-info
 * actions; track info is read by background tasks behind dialog 3 and shown in dialog 2.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio41424 extends SherlockListActivity implements View.OnClickListener {

	// Default theme
	int themeId = -1;

	// Music controls
	private PlayerType playerType = PlayerType.STREAM;

	// Toasts
	private Toast toast = null;
	/**
	 * Package-visible so the service receiver can move it. updateSeekBar looks it up again on
	 * every call, and onStop nulls it.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setCurrentTime; stopProgressTimer does nothing until this has been
	 * found.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Nulled by playTrack and onStop so that the next updateSeekBar pulls the title from the
	 * service again.
	 */
	private TextView trackTitleView;

	// Background image
	private ImageView backgroundImageView;

	// Music control buttons
	private ImageButton playButton;
	/**
	 * Play and pause share one spot: updatePlayPauseButtons makes exactly one of them visible.
	 */
	private ImageButton pauseButton;
	
	// Handles for the audio service
	AudioService audioService;
	/**
	 * Null until the cache service is connected; download and delete actions then fall back to
	 * intents sent to AudioCacheService.
	 */
	AudioCacheService cacheService;
	/**
	 * Cleared in onStop; while it is false, onStart and playTrack bind the service again.
	 */
	boolean serviceConnected = false;
	/**
	 * Marks a bindService call that is still pending so onStart does not issue a second one;
	 * onStop unbinds when either this or serviceConnected is set.
	 */
	private boolean serviceBinding = false;
	boolean serviceBound;
	boolean cacheServiceBinding = false;
	
	// Settings
	private boolean ringtoneEnabled = false;
	/**
	 * These sound flags gate both adding the context menu entries and acting on them when
	 * selected.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	// Various activity states and flags
	private boolean refreshing;
	/**
	 * True when the playlist has to be built by the playlist manager rather than directly from
	 * resources. It is saved across recreation, and it decides whether onStop saves the playlist
	 * and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether the refresh item stays in the options menu.
	 */
	private boolean needRefreshAction;
	/**
	 * Consumed by bindListAdapter: while it is true there, playback may start at track 0, and the
	 * flag is then cleared.
	 */
	boolean playlistSyncPending;
	private boolean retainingConfig;
	/**
	 * Carries the list's scroll state from onRestoreInstanceState to onResume, where it is applied
	 * once and dropped.
	 */
	private Parcelable listState;
	/**
	 * True while dialog 2 is showing track info. It is saved in the bundle and also decides the
	 * playlist load's max age in onCreate.
	 */
	boolean showingTrackInfo;
	/**
	 * The last text passed to setTrackTitle. The receivers compare it with the no-track
	 * placeholder, and it is saved in the bundle.
	 */
	String statusText;

	// The broadcast receivers for Audio services.
	private Audio41424$AudioServiceReceiver audioReceiver;
	private Audio41424$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Each of the three receivers is created and registered in onStart only when null, then
	 * unregistered and nulled in onStop.
	 */
	private Audio41424$PlaylistManagerReceiver playlistManagerReceiver;

	// Stores the original display rotation
	private int displayRotation = -1;

	// Context menu state
	private int listOffset;

	/**
	 * Created with the activity, so posted runnables run on the activity's thread; the track-info
	 * error and toast runnables go through it.
	 */
	private final Handler handler = new Handler();

	// Defines callbacks for service binding, passed to bindService() for the audio playback service
	private ServiceConnection audioConnection = new AudioServiceConnection(this);

	// Defines callbacks for service binding for the audio cache service
	private ServiceConnection cacheConnection = new CacheServiceConnection41424(this);

	// Track info dialog state
	private View trackInfoView;
	/**
	 * These track-info strings are saved and restored through the instance-state bundle.
	 * onPrepareDialog shows them in dialog 2 and hides the row of any that is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. While it is non-null it is saved in the bundle so the
	 * fetch can be resumed; a failed asset open and onDestroy clear it.
	 */
	AudioItem trackInfoItem;
	/**
	 * Scroll offset of the track-info dialog's scroll view, saved while the dialog shows.
	 */
	int trackInfoScrollY;

	// Timer that blinks the current time while playback is paused
	ProgressTimer progressTimer = new ProgressTimer(new BlinkIndicatorRunnable(this));
	// Blink phase of the current time while paused
	boolean blinkVisible;

	// Playlist related objects
	private CacheRefreshTask2 playlistLoadTask;
	/**
	 * The activity's own playlist. It may be a different object from the service's, so the code
	 * compares the two with isSamePlaylist rather than by reference.
	 */
	Playlist playlist;

	// Miscellaneous
	private static boolean firstRun = true;
	AsyncLoadTask pendingTrackInfoTask;
	/**
	 * Cancelled and cleared in onDestroy.
	 */
	TrackInfoTask2 trackInfoTask;

	/**
	 * Null until the options menu exists, and also when the refresh action is removed;
	 * showRefreshProgress uses the refreshing flag to defer the spinner until then.
	 */
	private MenuItem refreshItem;


	/**
	 * Static, so every instance of this activity shares one checker.
	 */
	private static HomeAsUpChecker actionBarStyler = new HomeAsUpChecker();

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the "listening to" text for the given track.
	 */
	private String describeItem(AudioItem audioItem) {
		// Worked example: title "Yohana 1", artist "A", no album, year "2010" gives "Yohana 1 (A,
		// 2010)", and the URI is appended if the item is downloadable. An untitled item shows its
		// URI instead, or "" when there is none. A null item gives "". The result is always
		// wrapped in the listening_to string.
		String message = "";

		if (audioItem != null) {
			message = audioItem.getTitle();

			if ((message != null) && (message.length() > 0)) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();

				boolean haveArtist = ((artist != null) && (artist.length() > 0));
				boolean haveAlbum = ((album != null) && (album.length() > 0));
				boolean haveYear = ((year != null) && (year.length() > 0));

				// The bracket is added only when at least one of artist, album or year is present;
				// missing parts are skipped without leaving stray commas.
				if (haveArtist || haveAlbum || haveYear) {
					message = message + " (";

					if (haveArtist) {
						message = message + artist;

						if (haveAlbum) {
							message = message + ", " + album;
						}

						if (haveYear) {
							message = message + ", " + year;
						}
					} else if (haveAlbum) {
						message = message + album;

						if (haveYear) {
							message = message + ", " + year;
						}
					} else if (haveYear) {
						message = message + year;
					}

					message = message + ")";
				}

				// Only titled items get the URI appended, because an untitled item already shows
				// its URI.
				if (audioItem.isDownloadable()) {
					if (message.length() > 0)
						message = message + " ";

					message = message + audioItem.getUri();
				}
			}
			else
			{
				// Without a title, the URI stands in for the description.
				message = audioItem.getUri();
				if ((message == null) || (message.length() == 0))
				{
					message = "";
				}
			}
		}

		return this.getString(R.string.listening_to, message);
	}

	/**
	 * Sets the track at the given position as ringtone, notification or alarm sound.
	 */
	private void setAsSound(final int position, final int soundType) {
		// External storage must be mounted before anything else is checked. Every failure shows a
		// long toast. Only the last branch starts SetRingtoneService, whose result broadcasts are
		// received by Audio41424$SetRingtoneReceiver.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
	
				// An invalid index leaves audioItem null, which leads to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
	
				if (audioItem != null) {
					// Live streams are rejected first, for every sound type; the telephony check
					// only concerns ringtones.
					if (audioItem.getType().isLiveStream()) {
						// ringtoneTypeName throws for a type it does not know; callers only pass
						// the three RingtoneManager constants.
						Toast.makeText(Audio41424.this,
								this.getString(R.string.unable_to_set_live_stream, ringtoneTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(Audio41424.this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						// The service receives the item itself, the playlist folder and the sound
						// type.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(Audio41424.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio41424.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(Audio41424.this,
					this.getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(soundType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 */
	private void loadPlaylist(final long maxAge) {
		// The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. The file
		// name matches the one savePlaylist writes. maxAge is passed through in milliseconds.
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.action.LOAD", null, this, Audio41424_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41424_playlist.json");
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Initializes the list view from the main playlist.
	 */
	void bindListAdapter(final ListView listView) {
		// A null list view skips everything, including the pending-sync check.
		if (listView != null) {
			// The adapter is created once; later calls only swap the playlist into the existing
			// adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio41424));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position that savePlaylistPosition stored under listIndex and
			// listTop, defaulting to the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int firstVisibleListItem = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// The scroll is applied to getListView(), not to the listView argument.
				ListView list = getListView();
				list.setSelectionFromTop(firstVisibleListItem, listTop);
			}

			// Autoplay rule: start track 0 when the service is idle, or when it is stopped on a
			// different playlist. A stopped service that still holds this playlist is left alone.
			if (playlistSyncPending && (playlist != null) && (audioService != null)) {
				boolean shouldStart = false;
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isIdle()) {
					shouldStart = true;
				}
				else if (audioService.isStopped() && !isPlaying) {
					shouldStart = true;
				}

				if (shouldStart) {
					playTrack(0);
				}

				// Cleared whether or not a track was started, so the check runs once per pending
				// sync.
				playlistSyncPending = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" icon.
	 */
	void updateShuffleIndicator(final PlaylistMode playlistMode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);

		if (view != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * The mode is applied both to the activity's playlist and to the service's, then shown and
	 * persisted. When shuffling, the activity's playlist is shuffled first.
	 */
	private void setPlaylistMode(final PlaylistMode playlistMode, final String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);

			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist audioPlaylist = null;

		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}

		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(playlistMode);

			if (playlistMode == PlaylistMode.SHUFFLE) {
				boolean shuffle = true;

				if (playlist != null) {
					// If the service holds the same object, or one already in the same order, it
					// is not shuffled a second time. When the activity has no playlist, the
					// service's is always shuffled.
					shuffle = !audioPlaylist.hasSameOrder(playlist);
				}

				if (shuffle) {
					audioPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playlistMode);

		// Save the playlist mode for later
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				// Stored under PLAYLIST_MODE in the shared preferences that getPlaylistMode reads.
				// commit writes synchronously.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		// The options-menu path passes null, so it changes the mode without a toast.
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Any mode without a case shows the "off" icon.
	 */
	void updateRepeatIndicator(final RepeatMode repeatMode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);

		if (view != null) {
			switch (repeatMode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * The repeat mode goes straight to the service, not to the service's playlist, and separately
	 * to the activity's playlist.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		// Save the repeat mode for later
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				// Stored under REPEAT_MODE, which getRepeatMode reads back.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * One Toast is created lazily and reused; each call replaces its text and shows it again.
	 */
	private void showToast(final String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * A request to show "playing" is honoured only when the service is playing this screen's
	 * playlist; otherwise the play button is shown.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {

		boolean playing = false;

		if (isPlaying) {
			if (isPlayingPlaylist()) {
				playing = true;
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playing == true) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playing == true) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The track at the given playlist index is made current, the playlist is handed to the service
	 * and a play intent with TRACK_INDEX is sent. The list adapter must already be set, because
	 * getItem is called on it without a null check. Nothing happens when there is no item at that
	 * position or the service is not connected yet.
	 */
	void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);

		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setStartPosition(0);
				// Start position 0 and no autoplay are set on the service before the play intent
				// is sent.
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio41424.this, audioService.getClass());
				intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", position);
				startService(intent);

				// When starting a new track, set to null so we can get the newly-playing track's name
				trackTitleView = null;

				// Without a connection, the same play intent is used to bind, and the flag marks
				// the binding as pending. With a connection, the seek bar is refreshed at once.
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Looks the view up lazily and ignores the call if the layout has no such view.
	 */
	private void setTotalTime(final String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(final int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return this.getString(R.string.ringtone);

		case RingtoneManager.TYPE_NOTIFICATION:
			return this.getString(R.string.notification_sound);

		case RingtoneManager.TYPE_ALARM:
			return this.getString(R.string.alarm_sound);

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * The view is cached after the first successful lookup.
	 */
	void setCurrentTime(final String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	final void setTrackTitle(final String title) {
		// Recorded before the view lookup, so the title survives in the saved state even when the
		// view is missing.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds an empty playlist shell with the fixed id and the stored modes and makes it the
	 * manager's current playlist. It then asks the manager to fill it from the four resource
	 * arrays and save it afterwards. The spinner stays on until the receiver gets
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio41424_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);

		Playlist newPlaylist = builder.setId("Audio41424/playlist_352942_214224_41424")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		if (newPlaylist != null) {
			// Set before the request is sent; the receiver later takes the result from
			// getCurrentPlaylist.
			Audio41424_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio41424_track_files);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio41424_track_titles);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio41424_track_descriptions);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio41424_track_types);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41424_playlist.json");
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			// When the build fails, the list is bound with whatever playlist is already held.
			Toast.makeText(Audio41424.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(this.getListView());
		}
	}

	/**
	 * When preferences are available, the stored value always wins (OFF if the key is missing), so
	 * the fallback chain below runs only when prefs is null. An unknown stored name makes valueOf
	 * throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		// Get the repeat mode
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode: the stored PLAYLIST_MODE wins, SEQUENTIAL is the default when
	 * unset, and the fallback chain applies only when prefs is null.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		// Get the playlist mode
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Records the first visible row and its top offset, plus the playlist's playback state and
	 * current index. These go to the activity-private preferences, a separate file from the mode
	 * settings; bindListAdapter reads the scroll values back.
	 */
	private void savePlaylistPosition() {
		// Save the playlist position
		int firstVisibleListItem = this.getListView().getFirstVisiblePosition();
		View view = this.getListView().getChildAt(0);
		int listTop = 0;

		if (view != null) {
			// The first child's top can be negative when that row is partly scrolled off;
			// setSelectionFromTop restores that offset.
			listTop = view.getTop();
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", firstVisibleListItem);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * False when either the service or the playlist is missing; otherwise it compares playlist
	 * identity, not the object reference.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;

		if ((audioService != null) && (playlist != null)) {
			result = playlist.isSamePlaylist(audioService.getPlaylist());
		}

		return result;
	}

	/**
	 * Reports telephony when no TelephonyManager is available; only PHONE_TYPE_NONE means no
	 * phone.
	 */
	private boolean hasTelephony() {
		boolean result = true;

		TelephonyManager telMan = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		if (telMan != null) {
			result = telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return result;
	}

	/**
	 * Text priority: the service's now-playing text, unless it is the placeholder, plus the URI
	 * for downloadable items; otherwise the activity playlist's current item via describeItem;
	 * otherwise the app name.
	 */
	private Intent buildShareIntent() {
		String message = "";

		if ((audioService != null) && audioService.hasTrack()) {
			String currentTrackTitle = audioService.getNowPlayingText();

			if (currentTrackTitle != null && currentTrackTitle.length() > 0 && !currentTrackTitle.equals(getString(R.string.no_track))) {
				message = this.getString(R.string.listening_to, currentTrackTitle);
			}

			AudioItem audioItem = audioService.getCurrentItem();

			if (audioItem != null) {
				if (audioItem.isDownloadable()) {
					if (message.length() > 0) {
						message = message + " ";
					}

					message = message + audioItem.getUri();
				}
			}
		} else if (playlist != null) {
			// An index of -1 means no current track, so nothing is described.
			if (playlist.getCurrentIndex() != -1) {
				message = describeItem(playlist.getCurrentItem());
			}
		}

		// Any path that produced no text ends with the app-name message.
		if (message.length() == 0) {
			message = this.getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}

	/**
	 * When the menu item does not exist yet, only the refreshing flag is set, and
	 * onCreateOptionsMenu shows the spinner once the item is created. The flag is also saved in
	 * the bundle.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		} else {
			refreshing = true;
		}
	}

	/**
	 * Safe to call without a menu; the flag is always cleared so a later menu creation will not
	 * show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		refreshing = false;
	}

	/**
	 * Unlike resetSeekBar, this always looks the seek bar up again. It is enabled only while the
	 * service plays this screen's playlist; otherwise it is just disabled and the other views are
	 * not touched.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The bar's max is the track duration, so progress values share its unit.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						// The title view was reset, so take the title from the service
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPosition = audioService.getPosition();

					// A position or duration of -1 is shown as 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int totalDuration = audioService.getDuration();

					if (totalDuration != -1) {
						setTotalTime(TimeFormatter.format(totalDuration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// The seek updater is scheduled one second later, and only while playing.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new AudioSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Makes this playlist the manager's current one and asks for it to be written to the same file
	 * that loadPlaylist reads; the manager answers with PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.action.SAVE", null, this, Audio41424_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41424_playlist.json");
		Audio41424_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Returns true if the cache service holds a local copy of the given track.
	 */
	final boolean isCached(final String uri) {
		// Short-circuits before getPath when there is no cache service or the URI is null or
		// empty.
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the service's current track
	 * if the new playlist contains the same tracks.
	 */
	final void syncServicePlaylist(final Playlist newPlaylist) {
		// If the service has no playlist, the new one is handed over directly. If the service
		// already holds this very object, only the playback state is copied. If it holds a
		// playlist with another identity, the method returns without changing anything.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist audioPlaylist = audioService.getPlaylist();

			if (audioPlaylist != null) {
				Playlist.checkState();

				if (audioPlaylist != playlist) {
					if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Worked example: the service playlist's index 3 still matches the service's
					// current item, so index 3 becomes the new playlist's current index if it is
					// valid there.
					int index = audioPlaylist.getCurrentIndex();

					// Otherwise the service's current item is searched for in the new playlist,
					// first as an item and then by URI.
					if ((index == -1) || !AudioItem.isSame(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
						// Look up the service's current item in the new playlist
						AudioItem audioItem = audioService.getCurrentItem();

						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);

							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// An index of -1, or one beyond the new playlist's size, leaves the new
					// playlist's current index as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The new playlist takes the service's state, so the list rows reflect what the
				// service is doing.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.setStartPosition(0);
		}
	}

	final void stopProgressTimer() {
		// The blink timer stops only after currentTimeView has been found, which setCurrentTime does.
		if ((progressTimer != null) && (currentTimeView != null)) {
			progressTimer.stop();
			// The label is made visible again so it is not left hidden when the timer stops.
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	final void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Reuses a seek bar found earlier, rewinds it to 0 and resets the time label.
	 */
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
					// Play hands the activity's playlist to the service, replacing whatever it
					// held, and plays the current index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.setStartPosition(0);
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio41424.this, audioService.getClass());
					intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
					startService(intent);

					Analytics.trackEvent("Audio", "Play", "Audio41424");
				}
				break;

			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Audio41424.this, audioService.getClass()));
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Audio41424.this, audioService.getClass()));
				}
				break;

			case R.id.prev:
				// When the service plays this playlist, the service moves to the previous track.
				// Otherwise only the activity's current index moves and the list redraws; nothing
				// starts playing.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, Audio41424.this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(Audio41424.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.next:
				// Same split as prev: the service advances, or only the local index moves.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, Audio41424.this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(Audio41424.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.indicator_shuffle_box:
				// Toggles between the two modes, starting from the stored value.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
				break;

			case R.id.indicator_repeat_box:
				RepeatMode repeatMode = getRepeatMode();

				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// Something that was selected with a long-press
		boolean result = true;

		// onCreateContextMenu uses the list position as the item id and the action as the group
		// id; listOffset turns the position into a playlist index.
		int position = item.getItemId();

		if (position != -1) {
			position += this.listOffset;

			switch (item.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2: // Notification sound
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // Alarm sound
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: // Share
				// Shares the item's describeItem text, falling back to the app name.
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null) {
							String title = describeItem(audioItem);

							if (title.length() == 0) {
								title = this.getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(Audio41424.this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio41424.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6: // Track info
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);

					if (item2 != null) {
						item2.getType().isLiveStream();
						trackInfoItem = item2;
						// Dialog 3 is only a progress dialog; its onPrepareDialog starts the task
						// that reads this item's info.
						showDialog(3);
					}
				}
				break;

			case 11: // Download now
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								// The third argument matches the AUTOPLAY extra of the fallback
								// intent: true here, false for a background download.
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
								startService(intent);
							}

							Analytics.trackEvent("Audio", "Play", "Audio41424");
						}
					}
				}
				break;

			case 12: // Download in the background
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;

			case 13:
				// Cancelling needs a connected cache service; there is no intent fallback.
				if ((playlist != null) && (cacheService != null)) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case 14: // Play
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio41424");
				break;

			case 15: // Play
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio41424");
				break;

			case 16: // Pause
				// Pause and stop act only when the long-pressed row is the current track of the
				// playlist the service is playing.
				if ((audioService != null) && (playlist != null)) {
					boolean thisIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean samePosition = thisIsPlaying && playlist.isCurrentIndex(position);

					if (thisIsPlaying && samePosition) {
						audioService.setStartPosition(0);
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 17: // Stop
				if ((audioService != null) && (playlist != null)) {
					boolean thisIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean samePosition = thisIsPlaying && playlist.isCurrentIndex(position);

					if (thisIsPlaying && samePosition) {
						audioService.setStartPosition(0);
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 18: // Restart
				if ((audioService != null) && (playlist != null)) {
					boolean thisIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean samePosition = thisIsPlaying && playlist.isCurrentIndex(position);
					boolean mediaStopped = false;

					// Restart does not send any intent to the service; it only resets the start
					// position to 0 for the next play.
					if ((thisIsPlaying) && (samePosition)) {
						mediaStopped = true;
						audioService.setStartPosition(0);
						audioService.setAutoPlay(false);
						audioService.setStartPosition(0);
					}

					if (cacheService != null) {
						// Clearing the cached progress also triggers the redraw, even when this
						// row is not playing.
						cacheService.setProgress(playlist.getUri(position), 0);
						mediaStopped = true;
					}

					if (mediaStopped) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // Delete cached copy
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						if (cacheService != null) {
							// With no connected cache service, the delete goes through an intent
							// instead.
							cacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Order matters: the control stub is inflated before any control lookup, and the playlist
		// source is chosen only after the saved state has been restored.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own ids.
			stub.setInflatedId(-1);
			View inflated;
			inflated = stub.inflate();

			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) inflated
						.findViewById(R.id.track_title);

				if (textView != null) {
					try {
						// If the colour string is rejected, the title keeps its default colour.
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) findViewById(R.id.prev);

		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);

		if (button != null) {
			button.setOnClickListener(this);
		}

		View view2 = (View) findViewById(R.id.indicator_shuffle_box);

		if (view2 != null) {
			view2.setOnClickListener(this);
		}

		view2 = (View) findViewById(R.id.indicator_repeat_box);

		if (view2 != null) {
			view2.setOnClickListener(this);
		}

		Analytics.init(this);

		// -1 means the theme has not been read yet.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImageView = (ImageView) findViewById(R.id.background_image);

		if (backgroundImageView != null) {
			ImageLoader.loadImage(backgroundImageView, getResources(), R.drawable.audio41424_background_image);
		}

		boolean restoringTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved fetch item counts as restoring track info even when the dialog was not
			// showing.
			restoringTrackInfo = showingTrackInfo || (trackInfoItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		playlistSyncPending = false;

		// When the manager is busy, nothing is started here; its result arrives through the
		// receiver that onStart registers.
		if (!Audio41424_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio41424_track_types, R.array.Audio41424_track_files);
			if (playlistExpandable) {
				// If we're expandable and not already expanding or loading then load from cache
				needRefreshAction = true;
				// 86400000 ms is one day; when track info is being shown or restored, 0 is passed
				// instead.
				long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L;
				loadPlaylist(maxAge);
			}
			else
			{
				// A non-expandable playlist is built at once from the four resource arrays and
				// bound immediately.
				playlist = new PlaylistBuilder(this).setId("Audio41424/playlist_352942_214224_41424").setTracks(this, R.array.Audio41424_track_files, R.array.Audio41424_track_titles, R.array.Audio41424_track_descriptions, R.array.Audio41424_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				bindListAdapter(list);
			}
		}
		else
		{
			// On a fresh start the flags are computed here; on recreation they already came from
			// the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio41424_track_types, R.array.Audio41424_track_files);

				needRefreshAction = playlistExpandable;
			}

			// The spinner is shown only for an expansion, not for a load.
			if (Audio41424_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// This is a playlist index; the menu items below store the raw adapter position, and
		// onContextItemSelected adds listOffset again.
		int position = info.position + this.listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem audioItem = playlist.getItem(position);

				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					// Track info is offered only when there is an item; a missing item gets the
					// generic header instead.
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// The ringtone entry also requires telephony, matching the check in setAsSound.
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}

				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}

				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}

				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {

		case 0: // About
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case 2: // Track info
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the fields and
			// the scroll view.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder = alertBuilder.setTitle(R.string.track_info_dialog_title);
			alertBuilder = alertBuilder.setView(trackInfoView);
			alertBuilder = alertBuilder.setPositiveButton(android.R.string.ok, new DismissClickListener(this));
			alertBuilder = alertBuilder.setOnCancelListener(new DismissCancelListener(this));
			dialog = alertBuilder.create();
			break;

		case 3: // Getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener41424(this));
			dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
				sap.setShareHistoryFileName("share_history.xml");
				// The share intent is built once, when the menu is created.
				sap.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		// With the refresh action kept, a spinner deferred by showRefreshProgress is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if (refreshing) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Stops the blink timer and drops the references to the service, the track-info task and
		// the background image.
		progressTimer.stop();
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService oldAudioService = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		// Just launch this track -- look at long-press to see other playlist options
		int pos = position + listOffset;

		// A negative position is ignored, but the superclass is still called.
		if (pos >= 0) {
			playTrack(pos);
			Analytics.trackEvent("Audio", "Play", "Audio41424");
		}

		super.onListItemClick(listView, view, position, id);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Audio41424.this, audioService.getClass()));
			}
			break;

		case R.id.refresh:
			savePlaylistPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio41424");
			Analytics.logEvent("Audio", "Refresh", null);
			break;

		case R.id.share:
			startActivity(buildShareIntent());
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// Returning false after setting the mode lets the item fall through to ActionBarHelper
			// and then to the superclass.
			result = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;

		case R.id.repeat_mode_off:
			// Repeat items are handled only when a playlist exists; otherwise they fall through to
			// the other handlers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
			}

			// This item always shows the no-current-track toast.
			result = true;
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;

		default:
			result = false;
			break;
		}

		// Unhandled items go to ActionBarHelper first, then to the superclass.
		if (!result && ActionBarHelper.handleOptionsItem(this, item)) {
			result = true;
		}

		if (!result) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The scroll and playback position are saved on every pause.
		savePlaylistPosition();
		this.retainingConfig = false;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 fills the title, falling back to track_has_no_title. Artist, album, year,
		// shoutcast and description each show their heading, line and text only when the value is
		// non-empty.
		switch (id) {
		case 2: // Track info
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (textView != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(this.getString(R.string.track_has_no_title));
						}
					}

					View headingView = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					TextView textView2 = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}

						if (textView2 != null) {
							textView2.setText(trackInfoArtist);
							textView2.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}

						if (textView2 != null) {
							textView2.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					textView2 = (TextView) trackInfoView.findViewById(R.id.album_text);

					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}

						if (textView2 != null) {
							textView2.setText(trackInfoAlbum);
							textView2.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}

						if (textView2 != null) {
							textView2.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					textView2 = (TextView) trackInfoView.findViewById(R.id.year_text);

					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}

						if (textView2 != null) {
							textView2.setText(trackInfoYear);
							textView2.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}

						if (textView2 != null) {
							textView2.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					textView2 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}

						if (textView2 != null) {
							textView2.setText(trackInfoShoutcast);
							textView2.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}

						if (textView2 != null) {
							textView2.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					textView2 = (TextView) trackInfoView.findViewById(R.id.description_text);

					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}

						if (textView2 != null) {
							textView2.setText(trackInfoDescription);
							textView2.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

							if (scrollView != null) {
								final ScrollView scrollView2 = scrollView;
								// Posted so the saved scroll offset is applied later on the UI
								// thread, after the dialog's views have been laid out.
								scrollView2.post(new ScrollToSavedPositionRunnable(this, scrollView2));
							}
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}

						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}

						if (textView2 != null) {
							textView2.setVisibility(View.GONE);
						}
					}
				}
			}
			break;

		case 3: // Getting track info
			// Picks the reader by item kind: a URL task for live streams, an asset task given an
			// opened file descriptor for assets, and a file task for anything else.
			if (trackInfoItem != null) {
				AudioItem info = trackInfoItem;

				if (info != null) {
					if (info.getType().isLiveStream()) {
						UrlInfoTask callback;
						trackInfoItem = info;
						TrackInfoOnlineCallback listener = new TrackInfoOnlineCallback(this, info);
						callback = new UrlInfoTask(listener);
						trackInfoTask = callback;
						callback.execute(info.getUri());
					} else {
						trackInfoItem = info;
						ShowTrackInfoListener listener = new ShowTrackInfoListener(this, info);

						if (info.isAsset()) {
							AssetInfoTask task;
							task = new AssetInfoTask(listener);
							trackInfoTask = task;

							try {
								String path = info.getUri();
								String folder = (playlist != null) ? playlist.getFolder() : null;

								// Worked example: folder "audio" and URI "01.mp3" give the asset
								// path "audio/01.mp3"; with a null or empty folder the URI is used
								// as it is.
								if ((folder != null) && !("".equals(folder))) {
									path = folder + "/" + path;
								}

								AssetFileDescriptor fd = getAssets().openFd(path);
								task.execute(fd);
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;

								if (handler != null) {
									handler.post(new TrackInfoErrorRunnable(this, info));
								}
							}
						} else {
							FileInfoTask task;
							task = new FileInfoTask(listener);
							trackInfoTask = task;
							task.execute(info.getUri());
						}
					}
				}
			} else {
				// Without an item, a toast is posted and the error is logged.
				if (handler != null) {
					handler.post(new TrackInfoToast(this));
				}

				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
			break;

		case 0: // About
			AboutDialogs.updateAnalyticsNotice(dialog);
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the submenu item that matches the stored mode each time the menu is shown.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);

		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();

			if (subMenu != null) {
				int id = (getPlaylistMode() == PlaylistMode.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
						menuItem = subMenu.findItem(id);

						if (menuItem != null) {
							menuItem.setChecked(true);
						}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);

		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();

			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id = R.id.repeat_mode_off;

				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;

				default:
					id = R.id.repeat_mode_off;
					break;
				}

				menuItem = subMenu.findItem(id);

				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist is refreshed: EXPANDED status expands again, SAVED reloads
		// with a one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus status = Audio41424_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume after the list has its data.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is in progress; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field, not only in the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			// If we are getting info, save the details to reacquire it later
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is saved only while the dialog is showing.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);

				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// A spinner still waiting for its menu item is saved so it is shown again after
		// recreation.
		outState.putBoolean("StartProgressWhenActionReady", refreshing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// Binds the service unless it is already connected or binding, registers the three
		// receivers, then refreshes the seek bar; before the connection completes that leaves the
		// bar disabled.
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Update the player type (Stream or Download)
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service if needed
		if (!serviceConnected) {
			if (!serviceBinding) {
				serviceBinding = true;

				// The START action with PLAYER_TYPE 0 is only used for binding.
				Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, Audio41424.this, AudioService.class);
				intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}

		// Registration happens only when the receiver is null, so a repeated onStart does not
		// register it twice.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio41424$AudioServiceReceiver(this);

			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio41424$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio41424$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();

		Analytics.activityStart(this, "Audio");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved only when the manager is not already saving or expanding.
		if (playlistExpandable) {
			if (!Audio41424_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		// Unbinds a connected or still pending service, and also clears the binding flag so the
		// next onStart binds again.
		if (serviceConnected || serviceBinding) {
			// Both flags are reset after unbinding, so the next onStart binds again.
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		// Hides the spinner and clears the deferred flag.
		hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.activityStop(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}

	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable(this);

	/**
	 * Called when there is no seek bar to update, so there is nothing to do here.
	 */
	void updatePlaybackViews() {
	}

	/**
	 * The position (ms) where the service starts the track it is handed on connecting. No position
	 * is kept for this screen, so tracks start at the beginning.
	 */
	static int getSavedPlaylistIndex() {
		return 0;
	}

	void clearPlaylistSyncPending() {
		playlistSyncPending = false;
	}

	/**
	 * Refresh the list now that the service is connected.
	 */
	void restorePlaylistPosition() {
		bindListAdapter(getListView());
	}

	/**
	 * Last step of connecting to the service: show the stored shuffle and repeat modes.
	 */
	void handleServiceBound() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * The cache service went away: forget it.
	 */
	void resetCacheState() {
		cacheService = null;
	}

	/**
	 * Thin wrapper over TimeFormatter.format.
	 */
	static String formatTime(final int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Forget the task that gets the track info (first step of every track info result).
	 */
	void clearTrackInfoState() {
		trackInfoTask = null;
	}

	/**
	 * A new track info dialog opens scrolled to the top.
	 */
	void applyTrackInfoFields() {
		trackInfoScrollY = 0;
	}

	/**
	 * Forget the item whose track info was requested, so a restore does not fetch it again.
	 */
	void updateTrackInfoVisibility() {
		trackInfoItem = null;
	}
}
