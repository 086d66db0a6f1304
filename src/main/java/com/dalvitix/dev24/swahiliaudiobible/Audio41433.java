/*
 * Lists the tracks of one playlist and drives an AudioService through intents. Rows, buttons and
 * the context menu send playback requests, while AudioServiceReceiver turns the service's
 * broadcasts back into seek bar, button and title updates. The playlist is built from the track
 * resource arrays or, when expandable, loaded, expanded and saved by Audio41433_PlaylistManager,
 * whose results PlaylistManagerReceiver applies. onStart binds the service and registers the
 * receivers; onStop saves an expandable playlist, unbinds and unregisters. Shuffle and repeat
 * modes are kept in shared preferences, and package-private fields and static helpers let the
 * receivers update this activity.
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

public class Audio41433 extends SherlockListActivity implements
		View.OnClickListener {
	private static boolean enabled = true;
	/**
	 * Cancelled and cleared in onStop when set.
	 */
	private PlaylistCacheTask41433 loadTask;
	/**
	 * The same connection object is passed to both bindService calls and to unbindService in
	 * onStop; Android matches an unbind only to the connection object used for binding.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection7(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
	/**
	 * onStart binds only when serviceBound and serviceBinding are both false; onStop unbinds when
	 * either is true and then clears both.
	 */
	boolean serviceBound = false;
	boolean serviceReady;
	private boolean serviceBinding = false;
	private Audio41433$AudioServiceReceiver audioServiceReceiver;
	private Audio41433$SetRingtoneReceiver setRingtoneReceiver;
	private Audio41433$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * List scroll state handed from onRestoreInstanceState to onResume, where it is applied once
	 * and cleared.
	 */
	private Parcelable listState;
	/**
	 * These three flags are false, so the context menu omits the ringtone, notification and alarm
	 * items and their handlers do nothing.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	/**
	 * shareEnabled controls the per-track Share context item; shareMenuEnabled controls the Share
	 * action in the options menu.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * When true, the next updateList with a service and a playlist may start track 0, and then
	 * clears it.
	 */
	boolean needsListSync;
	boolean playbackStarted;
	/**
	 * Set in onCreate from the track resources and kept in the saved state; it decides whether
	 * onRestart and onStop involve the playlist manager.
	 */
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps its refresh item; progressRequested remembers a spinner asked
	 * for before that item existed.
	 */
	private boolean needRefreshAction;
	private boolean progressRequested;
	AsyncLoadTask pendingLoad;
	private boolean retainingConfig;
	/**
	 * -1 means not yet looked up; onCreate fills it from ActionBarHelper.
	 */
	int themeIndex = -1;
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	private TextView timeTotalView;
	TextView timeCurrentView;
	boolean cursorVisible;
	/**
	 * The last title passed to setTrackTitle. The service receiver compares it with the no-track
	 * text, and it survives recreation through the saved state.
	 */
	String statusText;
	private TextView trackTitleView;
	private Toast statusToast = null;

	/**
	 * Re-read from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	// Posts track info error messages to the UI thread.
	private final Handler handler = new Handler();

	// The view shown in the track info dialog.
	private View trackInfoView;

	// These store the information in the track info dialog (if it's showing)
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the track info dialog, saved in onSaveInstanceState.
	 */
	int trackInfoScrollY;
	/**
	 * Added to list positions to form playlist indexes; nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int listOffset;
	/**
	 * Read from the default display at the end of onCreate.
	 */
	private int displayRotation = -1;
	boolean loadingTrack = false;
	/**
	 * Metadata task started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	TrackInfoTask2 trackInfoTask;

	/**
	 * Asks the playlist manager service to load the playlist from Audio41433_playlist.json, with
	 * maxAge in milliseconds. The result arrives later as a PlaylistManagerReceiver broadcast, not
	 * as a return value.
	 */
	private void loadPlaylist(final long maxAge) {
		Intent intent = new Intent(
				"com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.action.LOAD", null,
				this, Audio41433_PlaylistManager.class);
		intent.putExtra(
				"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
				"Audio41433_playlist.json");
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Binds the adapter to the current playlist, creating the adapter on first use. It then
	 * restores the scroll position written by savePosition and may start playback once. A null
	 * list does nothing.
	 */
	private void updateList(final ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio41433));
			} else {
				PlaylistAdapter pla = (PlaylistAdapter) getListAdapter();
				if (pla != null) {
					pla.setPlaylist(playlist);
				}
			}
			// listIndex and listTop are the first visible row and its pixel offset; both default
			// to 0, which scrolls to the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Playback starts by itself only when the service is idle, or is stopped and holds a
			// different playlist. The flag is then cleared so this happens once.
			if (needsListSync && playlist != null && audioService != null) {
				boolean serviceHasList = playlist
						.isSamePlaylist(audioService
								.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isStopped() && !serviceHasList)) {
					playTrack(0);
				}
				needsListSync = false;
			}
		}
	}

	/**
	 * Builds "title (artist, album, year)" from whichever parts are non-empty, then wraps it in
	 * the listening_to string. Example: title "T", artist "A", an empty album and year "Y" give "T
	 * (A, Y)". A downloadable item then gets " " and its URI appended.
	 */
	private String describeItem(final AudioItem item) {
		String description = "";

		if (item != null) {
			String s = item.getTitle();
			if ((s != null) && (s.length() > 0)) {
				String teacher = item.getArtist();
				String scripture = item.getAlbum();
				String subject = item.getYear();

				boolean hasTeacher = (teacher != null) && (teacher.length() > 0);
				boolean hasScripture = (scripture != null) && (scripture.length() > 0);
				boolean hasSubject = (subject != null) && (subject.length() > 0);

				if (hasTeacher || hasScripture
						|| hasSubject) {
					s += " (";
					if (hasTeacher) {
						s += teacher;
						if (hasScripture) {
							s += ", " + scripture;
						}
						if (hasSubject) {
							s += ", " + subject;
						}
					} else if (hasScripture) {
						s += scripture;
						if (hasSubject) {
							s += ", " + subject;
						}
					} else if (hasSubject) {
						s += subject;
					}
					s += ")";
				}

				if (item.isDownloadable()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += item.getUri();
				}

				description = s;
			} else {
				// Without a title the URI alone is used, or an empty description if there is no
				// URI either.
				s = item.getUri();
				if ((s != null) && (s.length() > 0)) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		} else {
			description = "";
		}

		// The description is formatted into listening_to even when it is empty.
		String listening = getString(R.string.listening_to, description);
		return listening;
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * gives an item, that the item is not a live stream and, for a ringtone, that the device has
	 * telephony. The first check that fails shows a toast. Only when all pass does
	 * SetRingtoneService get the item, the playlist folder and the type.
	 */
	private void setRingtone(final int index, final int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						String title = ringtoneTypeName(type);
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, title),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// setRingtoneReceiver is registered in onStart for this service's
						// RINGTONE_SET and ERROR broadcasts.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String title = ringtoneTypeName(type);
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, title),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Pause shows only when the service is playing and it is playing this playlist; otherwise play
	 * shows. Example: playing is true but the service holds another screen's playlist, so play
	 * stays visible and pause is hidden. The buttons are looked up lazily and skipped if absent.
	 */
	private void updatePlayPauseButtons(final boolean playing) {
		boolean play = (playing && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (play) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (play) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks the track current, hands this playlist to the service and sends it a play intent for
	 * trackIndex, binding on the way if no binding exists yet. Nothing is sent while audioService
	 * is null.
	 */
	private void playTrack(final int trackIndex) {
		// We synchronize with the service and start it playing the
		// selected track.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// Look up the selected item in the list adapter.
		AudioItem chapter = (AudioItem) this.getListAdapter().getItem(trackIndex);
		if (chapter != null) {
			if (audioService != null) {
				// The playlist is set on the service before the play intent is sent, so the index
				// in the intent refers to this list.
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(0);
				audioService.setAutoPlay(false);
				Intent intent = new Intent(
						audioService.getPlayAction(), null,
						Audio41433.this,
						audioService.getClass());
				intent.putExtra(
						"com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
						trackIndex);
				startService(intent);
				// Dropping the cached title view makes the next updateSeekBar call setTrackTitle
				// with the service's now-playing text.
				trackTitleView
						= null;
				// Without a binding, the play intent itself is used to bind; when already bound,
				// the seek bar is refreshed right away instead.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(
							intent,
							playerConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist, updates the indicator, and stores the
	 * mode's name under REPEAT_MODE, the key getRepeatMode reads. A null or empty status shows no
	 * toast.
	 */
	private void setRepeatMode(final RepeatMode mode, final String status) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		// The preference file name here must match the one in getRepeatMode and getPlaylistMode,
		// or a chosen mode would not be read back.
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((status != null) && (status.length() > 0)) {
			showToast(status);
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, then stores it
	 * under PLAYLIST_MODE, the key getPlaylistMode reads.
	 */
	private void setShuffleMode(final PlaylistMode mode, final String status) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service list is shuffled again only when there is no activity playlist or
				// hasSameOrder reports that the two orders differ.
				if (playlist == null || !p.hasSameOrder(playlist)) {
					p.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((status != null) && (status.length() > 0)) {
			showToast(status);
		}
	}

	/**
	 * One Toast object is created on first use and reused, with its text replaced on each call;
	 * null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts. Any other value throws
	 * IllegalArgumentException; the callers here pass only the three types.
	 */
	private String ringtoneTypeName(final int type) {
		String title;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			title = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			title = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			title = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return title;
	}

	/**
	 * Returns {@code false} only when the device reports that it has no phone
	 * radio.
	 */
	private boolean hasTelephony() {
		// "phone" is the telephony service name. A missing manager counts as having telephony, and
		// phone type 0 counts as having none.
		TelephonyManager tm = (TelephonyManager) getSystemService("phone");
		return tm == null || tm.getPhoneType() != 0;
	}

	/**
	 * Refreshes the seek bar, times, title and buttons from the service. The bar is looked up
	 * again on each call and enabled only while the service plays this playlist.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					// A position of -1 shows as progress 0 and 0:00; a duration of -1 likewise
					// shows as 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// While playing, progressRunnable is posted to run one second later.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(
								progressRunnable,
								1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener object is set on every refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener41433(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// With no service or another playlist playing, the bar is disabled and its values
				// are left as they were.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Drives the blinking of the current time while paused. The static helpers below start and
	 * stop it, and onDestroy stops it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(
			new CursorBlinkTask41433(this));
	/**
	 * Posted by updateSeekBar one second ahead while the service plays.
	 */
	Runnable progressRunnable = new ProgressUpdateTask41433(this);

	/**
	 * The view is looked up on first use and then cached in timeCurrentView.
	 */
	private void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	/**
	 * Remembers the status text and shows it in the title label.
	 * 
	 * @param title
	 *            Title of the track.
	 */
	final void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Any mode other than SHUFFLE, including SEQUENTIAL, shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(final PlaylistMode mode) {
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * OFF and any other unlisted mode show the repeat-off icon.
	 */
	private void updateRepeatIndicator(final RepeatMode mode) {
		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			switch (mode) {
			case OFF:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Rebuilds the playlist and asks the playlist manager to expand it.
	 */
	final void expandPlaylist() {
		// Sends an EXPAND request, with the resource arrays to expand from, to the playlist
		// manager. The result comes back as a PLAYLIST_EXPANDED or ERROR broadcast.
		Intent intent = new Intent(
				"com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio41433_PlaylistManager.class);
		// Unlike the direct build in onCreate, no tracks are set here; the manager gets the
		// resource ids instead.
		PlaylistBuilder builder = new PlaylistBuilder(
				Audio41433.this).setId("Audio41433"
				+ "/" + "playlist_352942_214224_41433").setLoadMode(
				PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(
						Audio41433.this.getClass().getName());
		Playlist playlist = builder.build();
		if (playlist != null) {
			// The empty playlist is registered with the manager before the request is sent; the
			// receiver later reads the result back through getCurrentPlaylist.
			Audio41433_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio41433_track_files);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio41433_track_titles);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio41433_track_descriptions);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio41433_track_types);
			intent.putExtra(
					"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
					"Audio41433_playlist.json");
			intent.putExtra(
					"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner appears now, or as soon as onCreateOptionsMenu creates the refresh item.
			showRefreshProgress();
		} else {
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// When no playlist could be built, the list keeps showing the existing playlist.
			updateList(getListView());
		}
	}

	/**
	 * Stores the list scroll position for updateList and, when there is a playlist, its playback
	 * state and current index.
	 */
	private void savePosition() {
		int listIndex = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		// The top offset is the first visible row's pixel position, for example -12 when it is
		// scrolled 12 pixels up; setSelectionFromTop uses it to return to the same spot.
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					PlaybackState state = playlist.getPlaybackState();
					editor.putString("playerState", state.name());
					int index = playlist.getCurrentIndex();
					editor.putInt("currentTrack", index);
				}
				editor.commit();
			}
		}
	}

	/**
	 * Returns a flag indicating whether the player service is playing music
	 * from the playlist associated with this class.
	 * 
	 * @return {@code true} if the player service is playing music from the same
	 *         playlist as this class; otherwise, {@code false}
	 */
	final boolean isPlayingPlaylist() {
		// False as soon as either the service or the playlist is null.
		return (audioService != null)
				&& (playlist != null)
				&& playlist.isSamePlaylist(audioService
						.getPlaylist());
	}

	/**
	 * Builds a text/plain share intent for the track the service is playing, or else for the
	 * playlist's current item, and falls back to the app name.
	 */
	private Intent createShareIntent() {
		String listening = "";
		if ((audioService != null)
				&& (audioService.hasTrack())) {
			String track = audioService.getNowPlayingText();
			// The no-track placeholder is never shared as a title.
			if ((track != null) && (track.length() > 0)
					&& !track.equals(getString(R.string.no_track))) {
				listening = getString(R.string.listening_to, track);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isDownloadable()) {
					if (listening.length() > 0) {
						listening += " ";
					}
					listening += item.getUri();
				}
			}
		} else {
			// Index -1 means the playlist has no current item, which leaves the text empty for the
			// fallback below.
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				listening = describeItem(playlist.getCurrentItem());
			}
		}
		if (listening.length() == 0) {
			String title = ActionBarHelper.getAppName(this, themeIndex);
			listening = getString(R.string.listening_to, title);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listening);
		return intent;
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered, and onCreateOptionsMenu
	 * shows the spinner when it creates the item.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		} else {
			progressRequested = true;
		}
	}

	/**
	 * A pending request is cleared too, so a later menu creation shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRequested = false;
	}

	/**
	 * Returns the repeat mode that this activity should use. Note that this mode
	 * may not be the same mode that AudioService is actually using.
	 * 
	 * @return Default value if preference is not set.
	 */
	final RepeatMode getRepeatMode() {
		// Reads REPEAT_MODE, defaulting to OFF when unset. The playlist, service and OFF fallbacks
		// apply only if no preferences object is returned.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			// A stored name that is not a RepeatMode constant makes valueOf throw.
			repeatMode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				RepeatMode mode = RepeatMode.OFF;
				repeatMode = mode;
			}
		}
		return repeatMode;
	}

	/**
	 * Returns the playlist mode that this activity should use. Note that this mode
	 * may not be the same mode that AudioService is actually using.
	 * 
	 * @return Default value if preference is not set.
	 */
	final PlaylistMode getPlaylistMode() {
		// Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default; an
		// unknown stored name makes valueOf throw.
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString(
					"PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				PlaylistMode mode = PlaylistMode.SEQUENTIAL;
				playlistMode = mode;
			}
		}
		return playlistMode;
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		// Saves to the same Audio41433_playlist.json that loadPlaylist reads, after making this
		// activity's playlist the manager's current one.
		Intent intent = new Intent(
				"com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.action.SAVE", null,
				this, Audio41433_PlaylistManager.class);
		intent.putExtra(
				"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
				"Audio41433_playlist.json");
		Audio41433_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles button clicks on this activity.
	 */
	@Override
	public void onClick(final View v) {
		// ListView click handled separately
		if (v != null) {
			// Handles the transport buttons and the mode indicators; list rows go through
			// onListItemClick instead.
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands this playlist to the service and starts its current track, or
					// track 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex()
							: 0;
					intent.putExtra(
							"com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
							trackIndex);
					intent.putExtra(
							"com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE",
							0);
					this.startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio41433");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					this.startService(new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					this.startService(new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// With the service on this playlist, previous and next go to the service.
				// Otherwise only the playlist's cursor moves and the list is redrawn, without
				// starting playback.
				if (this.isPlayingPlaylist()) {
					this.startService(new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (this.isPlayingPlaylist()) {
					this.startService(new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle indicator box
				PlaylistMode mode = getPlaylistMode();
				// The toggle reads the stored mode, not the playlist's, and flips between
				// SEQUENTIAL and SHUFFLE with a toast.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat indicator box
				RepeatMode mode = getRepeatMode();
				// Each click moves one step along OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with
				// a matching toast.
				switch (mode) {

				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song)
					);
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs)
					);
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off)
					);
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// Context items carry the list position as their id and the action as their group. Each
		// known group counts as handled even when its action is disabled or finds nothing; other
		// groups, and items with id -1, go to the superclass.
		int trackIndex;
		boolean handled = false;
		if (item.getItemId() != -1) {
			// Example: position 4 with listOffset 0 gives track 4.
			trackIndex = listOffset + item.getItemId();
			switch (item.getGroupId()) {
			case 1: // Ringtone
				// This branch and the next two act only when their enabled flag is set.
				if (ringtoneEnabled) {
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;

			case 2: // Notification sound
				if (notificationSoundEnabled) {
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;

			case 3: // Alarm sound
				if (alarmSoundEnabled) {
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;

			case 4: // Share
				Intent intent = null;
				// The share text comes from describeItem; a missing item shows an error toast, and
				// then nothing is shared.
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackIndex);
						if (selectedItem != null) {
							String listening = describeItem(selectedItem);
							if (listening.length() == 0) {
								String title = ActionBarHelper.getAppName(this, themeIndex);
								listening = getString(R.string.listening_to, title);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listening);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				if (intent != null) {
					startActivity(intent);
				}
				handled = true;
				break;

			case 6: // Track info
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();
						// The item is kept for dialog 3, whose onPrepareDialog starts the metadata
						// task.
						trackInfoItem = selectedItem;
						showDialog(3); // Getting track info
					}
				}
				handled = true;
				break;

			case 11: // Download and play
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					// Downloads apply only to downloadable, non-live items. With the cache service
					// bound it is called directly; otherwise a DOWNLOAD intent starts it, with
					// AUTOPLAY true here and false for download only.
					if ((selectedItem != null) && selectedItem.isDownloadable()) {
						if (!selectedItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUri(),
										false, true);
							} else {
								Intent intent2 = new Intent(
										"com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent2.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
										(selectedItem.getUri()));
								intent2.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY",
										true);
								startService(intent2);
							}
							Analytics.trackEvent("Audio", "Play", "Audio41433");
						}
					}
				}
				handled = true;
				break;

			case 12: // Download only
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if ((selectedItem != null) && selectedItem.isDownloadable()) {
						if (!(selectedItem.getType().isLiveStream())) {
							if (audioCacheService != null) {
								audioCacheService.download(selectedItem.getUri(),
										false, false);
							} else {
								Intent intent2 = new Intent(
										"com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent2.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
										(selectedItem.getUri()));
								intent2.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY",
										false);
								startService(intent2);
							}
						}
					}
				}
				handled = true;
				break;

			case 13: // Cancel download
				if (playlist != null) {
					// Cancelling needs a bound cache service; without one nothing happens.
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				handled = true;
				break;

			case 14: // Play
				// Groups 14 and 15 both play the chosen track.
				playTrack(trackIndex);
				Analytics.trackEvent("Audio", "Play", "Audio41433");
				handled = true;
				break;

			case 15: // Play
				playTrack(trackIndex);
				Analytics.trackEvent("Audio", "Play", "Audio41433");
				handled = true;
				break;

			case 16: // Pause
				if (audioService != null) {
					boolean streaming = false;
					if (playlist != null) {
						// Pause and stop are sent only when the service is on this playlist and
						// the chosen row is its current track; any other row is ignored.
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(trackIndex)) {
								streaming = true;
								audioService.setPlayerType(0);
								audioService.setAutoPlay(false);
							}
						}
					}

					if (streaming) {
						Intent intent2 = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent2);
					}
				}
				handled = true;
				break;

			case 17: // Stop
				if (audioService != null) {
					boolean streaming = false;
					if (playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(trackIndex)) {
								streaming = true;
								audioService.setPlayerType(0);
								audioService.setAutoPlay(false);
							}
						}
					}

					if (streaming) {
						Intent intent2 = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent2);
					}
				}
				handled = true;
				break;

			case 18: // Reset position
				if (audioService != null && playlist != null) {
					boolean reset = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						// For the current track, both the service's start position and the cached
						// progress go to 0. For any other track only the cached progress is reset,
						// and only with a bound cache service.
						if (playlist.isCurrentIndex(trackIndex)) {
							reset = true;
							audioService.setPlayerType(0);
							audioService.setAutoPlay(false);
							audioService
									.setStartPosition(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getUri(trackIndex),
										0);
							}
						}
					}

					if (reset) {
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService
									.setProgress(playlist.getUri(trackIndex),
											0);
							BaseAdapter adapter = (BaseAdapter) this
									.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

				}
				handled = true;
				break;

			case 19: // Delete download
				// Deletion goes to the bound cache service, or through a DELETE intent when it is
				// not bound.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndex);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(
									selectedItem.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
									(selectedItem.getUri()));
							startService(deleteIntent);
						}
					}
				}
				handled = true;
				break;
			}
		}

		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Called when the Activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Builds the UI, then obtains the playlist. While the playlist manager is already loading,
		// nothing new is requested. Otherwise an expandable playlist is loaded through the
		// manager, and any other is built straight from the track resources.
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.audio_list);

		// The music controls come from a ViewStub and must be inflated before the button lookups
		// below, which would otherwise find nothing.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own id.
			stub.setInflatedId(-1);

			View mc = stub.inflate();
			if (mc != null) {
				TextView trackInfoTextView = (TextView) mc
						.findViewById(R.id.track_title);
				if (trackInfoTextView != null) {
					try {
						int textColor = ColorParser.parse(
								"#bebebe");
						trackInfoTextView.setTextColor(textColor);
					} catch (IllegalArgumentException ex) {
						// This happens when the color is not specified in a
						// valid format.
					}
				}
			} else {
				// If inflation gives no view, the stub is hidden.
				stub.setVisibility(View.GONE);
			}
		}

		// Play and pause are cached in fields for updatePlayPauseButtons; prev and next only get
		// the click listener.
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

		View box = this.findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = this.findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}

		Analytics.init(this);

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpChecker
					.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView lv = this.getListView();
		// Enables long-press menus on list rows, handled by onCreateContextMenu and
		// onContextItemSelected.
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio41433_background_image);
		}

		// Restores the dialog, title and menu state written by onSaveInstanceState under the same
		// keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			Parcelable parcelable = savedInstanceState
					.getParcelable("GettingTrackInfo");
			trackInfoItem = (AudioItem) parcelable;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressRequested = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Cleared so that updateList does not start playback during creation.
		needsListSync = false;

		boolean loading = Audio41433_PlaylistManager
				.isLoading(this);
		if (!loading) {
			// Expandable playlists are loaded by the playlist manager; others
			// are built directly from the track resources.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio41433_track_types,
					R.array.Audio41433_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// maxAge is 0 while the track info dialog is showing or pending, otherwise
				// 86400000 ms, which is 24 hours.
				long maxAge = (showingTrackInfo || (trackInfoItem != null)) ? 0
						: 86400000L;
				loadPlaylist(maxAge);
			} else {
				// The tracks come straight from the resource arrays, and updateList shows them at
				// once.
				PlaylistBuilder builder = new PlaylistBuilder(
						Audio41433.this).setId("Audio41433"
						+ "/" + "playlist_352942_214224_41433").setTracks(
						this, R.array.Audio41433_track_files,
						R.array.Audio41433_track_titles,
						R.array.Audio41433_track_descriptions,
						R.array.Audio41433_track_types).setLoadMode(
						PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName());
				playlist = builder.build();
				updateList(lv);
			}
		} else {
			// While a load is running, the flags are computed only for a fresh start; on
			// recreation the restored values are kept. The playlist itself arrives later through
			// PlaylistManagerReceiver.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Audio41433_track_types,
								R.array.Audio41433_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion already in progress shows the spinner again on this new instance.
			if (Audio41433_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);

		// The rotation is recorded only when a display is available.
		Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Creates a context menu for the ListView. It only adds the names of the
	 * menu items, and it doesn't check whether the items are appropriate for
	 * the selected AudioItem.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids are the raw list positions, and onContextItemSelected adds listOffset to them.
		// Items are added only for a valid playlist index.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterContextInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = adapterContextInfo.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(trackIndex)) {
				AudioItem selectedItem = playlist.getItem(trackIndex);
				if (selectedItem != null) {
					menu.setHeaderTitle(selectedItem.getTitle());
					// Track info is offered only when the item exists; otherwise the menu gets a
					// generic title.
					menu.add(6, adapterContextInfo.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					// Set as ringtone also requires telephony, matching the check in setRingtone.
					if (hasTelephony()) {
						menu.add(1, adapterContextInfo.position, 0,
								R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationSoundEnabled) {
					menu.add(2, adapterContextInfo.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled) {
					menu.add(3, adapterContextInfo.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, adapterContextInfo.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Creates the about dialog (0), the track info dialog (2) and the
	 * "getting track info" progress dialog (3).
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case 2:
			// The inflated view is kept in trackInfoView so that onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogOkListener41433(this))
					.setOnCancelListener(new DialogCancelListener41433(this))
					.create();
			break;

		case 3:
			// Dialog 3 is indeterminate, and its cancel listener receives the activity.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadingCancelListener41433(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The share and refresh items are removed when their flags are off.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				// Share history is kept in share_history.xml; the share intent is built once, when
				// the menu is created.
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRequested) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any pending track info task and releases the background image.
	 */
	@Override
	protected void onDestroy() {
		// The blink timer is stopped before the rest of the teardown.
		progressTimer.stop();
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService currentService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		// Clearing audioService makes every method here that checks it skip the service.
		audioService = null;

		// Both drawables are removed from the background view so that it no longer holds the
		// loaded image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Attempts to play the selected track.
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// A negative index is never played; with listOffset 0 the row position is the track index.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
			Analytics.trackEvent("Audio", "Play", "Audio41433");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles menu item selection for the Options menu.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handles the stop, refresh, share and mode items; anything left unhandled goes to
		// ActionBarHelper and then to the superclass.
		boolean handled = false;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				intent = new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved before the playlist is rebuilt, so updateList can
			// restore it.
			savePosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio41433");
			Analytics.logEvent("Audio", "Refresh", null);
			handled = true;
			break;

		case R.id.share:
			intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;

		// The shuffle items leave handled false, so after setting the mode they are also offered
		// to ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// The repeat items change the mode only when there is a playlist, and count as handled
			// only then.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		// This item always shows the no_current_track toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The position saved here is what updateList restores on the next build.
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) { // Track info
			// Dialog 2 is filled from the trackInfo fields only while showingTrackInfo is set.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (textView != null) {
						// A missing or empty title shows track_has_no_title.
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}

					// I shouldn't add the album or artist row if they are
					// blank.
					View artistHeading = (View) trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = (View) trackInfoView
							.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					// The artist, album, year, shoutcast and description rows each consist of a
					// heading, a separator line and a text view. All three are shown together when
					// the value is non-empty and hidden together otherwise.
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					View albumHeading = (View) trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = (View) trackInfoView
							.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						// The album row is only shown when there is album
						// text; otherwise an empty album row would appear in
						// the info dialog.
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					View yearHeading = (View) trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = (View) trackInfoView
							.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = (View) trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = (View) trackInfoView
							.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = (View) trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = (View) trackInfoView
							.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if ((trackInfoDescription != null)
							&& (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll task is posted rather than run now, so it runs after
								// the text set above has been applied.
								scrollView.post(new ScrollToPositionTask41433(this,
										scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) { // Getting track info
			// Dialog 3 picks a metadata task by source: a live stream is read from its URL, an
			// asset through a file descriptor, and anything else as a file at its URI.
			AudioItem ai = trackInfoItem;
			if (ai != null) {
				if (ai.getType().isLiveStream()) {
					trackInfoItem = ai;
					TrackInfoListener2 listener = new TrackInfoListener2(this,
							ai);
					UrlInfoTask task = new UrlInfoTask(listener);
					trackInfoTask = task;
					task.execute(new String[] { ai.getUri() });
				} else {
					trackInfoItem = ai;
					TrackMetadataListener41433 callback = new TrackMetadataListener41433(this, ai);
					if (ai.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String url = ai.getUri();
							// Assets sit under the playlist folder when it is set. For example,
							// folder "audio" and URI "a.mp3" give "audio/a.mp3". Without a
							// playlist no folder is used.
							String folder = (playlist != null) ? playlist.getFolder() : null;
							String path = (folder != null) && !"".equals(folder)
									? folder + "/" + url : url;
							// openFd throws IOException for a missing asset, which is handled
							// below.
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException ex) {
							// On failure the task and item are cleared, and an error task is
							// posted to the UI thread.
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorTask41433(this,
												ai));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoTask = (task);
						task.execute(new String[] { ai.getUri() });
					}
				}
			} else {
				// With no item, a not-found task is posted and the failure is logged to analytics.
				if (handler != null) {
					handler.post(new TrackInfoNotFoundTask41433(this));
				}
				Analytics.logEvent("Audio", "Show Track Info",
						"Error (AudioItem null)");
			}
		} else if (id == 0) { // About
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the sub-menu entries that match the stored shuffle and repeat modes; an unlisted
		// repeat mode checks Off.
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode mode = getPlaylistMode();

				int modeId;
				if (mode == PlaylistMode.SEQUENTIAL) {
					modeId = R.id.shuffle_mode_off;
				} else {
					modeId = R.id.shuffle_mode_on;
				}
				MenuItem m = shuffleMenu.findItem(modeId);
				if (m != null) {
					m.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu repeatMenu = repeatMenuItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode mode = getRepeatMode();

				int modeId;
				switch (mode) {
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;

				default:
					modeId = R.id.repeat_mode_off;
					break;
				}
				MenuItem m = repeatMenu.findItem(modeId);
				if (m != null) {
					m.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, expands it again or reloads it from disk,
	 * depending on the playlist manager's last status.
	 */
	@Override
	protected void onRestart() {
		// Only an expandable playlist is refreshed. EXPANDED status expands it again, SAVED
		// reloads it with a 24-hour max age, and any other status does nothing.
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio41433_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Called with the activity is re-initialized. I'm just restoring the
	 * ListView position here.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is only stored here; onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Called when the activity is ready to start interacting with the user. At
	 * this point the activity is at the top of the activity stack, with user
	 * input going to the activity. Always followed by {@code onPause()}.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, then cleared so a later resume does not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set while a configuration change retains state; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores the ListView position plus the track info.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Saves the list scroll state and the dialog, title and menu flags that onCreate reads
		// back under the same keys.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// The item is stored only when present; otherwise onCreate reads null.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is read from the dialog view only while it is showing.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressRequested);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service and registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		// Binds the service, registers the three receivers and refreshes the seek bar; onStop
		// undoes each of these.
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(),
				themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service unless already bound or binding.
		if (!serviceBound && !serviceBinding) {
			// serviceBinding is set before bindService, so a second onStart before the connection
			// is made does not bind again.
			serviceBinding = true;
			Intent startIntent = new Intent(
					"com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra(
					"com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE",
					0);
			bindService(startIntent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		IntentFilter intentFilter;

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and nulls the field, so registrations do not pile up.
		if (audioServiceReceiver == null) {
			intentFilter = new IntentFilter(
					"com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio41433$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			intentFilter = new IntentFilter(
					"com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio41433$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			intentFilter = new IntentFilter(
					"com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio41433$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Updates the controls from any service already bound; with no service yet the seek bar is
		// disabled.
		updateSeekBar();

		Analytics.activityStart(this, "Audio");
	}

	/**
	 * Called when Activity is no longer visible. Saves an expandable playlist,
	 * unbinds from the service and unregisters the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// If the playlist is expandable, save it to disk
		if (playlistExpandable && !Audio41433_PlaylistManager.isSaving(this)) {
			// The save is skipped while the manager is already saving.
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinding also covers a bind still in progress, and both flags are reset so that onStart
		// binds again.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		// This also clears any pending spinner request.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}

	/**
	 * Background image view, loaded in onCreate and released in onDestroy.
	 */
	private ImageView backgroundImage;

	static String formatTime(final int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * This and the static helpers below let the receivers reach private members of the activity
	 * they hold.
	 */
	static void refreshList(final Audio41433 activity, final ListView list) {
		activity.updateList(list);
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * for that URI.
	 */
	static boolean isCached(final Audio41433 activity, final String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, carrying over the current
	 * track and playback state when the service already plays an equivalent
	 * playlist.
	 */
	static void syncServicePlaylist(final Audio41433 activity, final Playlist playlist) {
		// Nothing happens without a service or a playlist. When the service has no playlist, the
		// new one is handed over at once.
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// A service playlist that is a different object and not the same playlist is left
				// alone, and the method returns without handing anything over.
				if (servicePlaylist != activity.playlist) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// The service's index is used only if it points at the item the service
					// reports as current. Example: index 3 holds another item and the current item
					// sits at 5 in the new playlist, so the index becomes 5. The URI search is
					// tried when the item search gives -1.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if ((trackIndex == -1)
							|| !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
									activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = playlist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1, or one outside the playlist, leaves its current index
					// unchanged.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// The playback state is copied even when the service already holds this very
				// playlist object.
				playlist.setPlaybackState(activity.audioService.getState());
			}
			// Reached when the service had no playlist or an equivalent one.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.setPlayerType(0);
		}
	}

	static void showPlaying(final Audio41433 activity, final boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	/**
	 * This and the next few helpers store a reset value in the activity and return that same
	 * value.
	 */
	static AudioItem clearTrackInfoItem(final Audio41433 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	static int resetTrackInfoScroll(final Audio41433 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static TrackInfoTask2 clearTrackInfoTask(final Audio41433 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	static void setCurrentTimeText(final Audio41433 activity, final String time) {
		activity.setCurrentTime(time);
	}

	/**
	 * Acts only once the current-time view has been looked up. The view is then made visible,
	 * whatever state the blink left it in.
	 */
	static void stopProgressBlink(final Audio41433 activity) {
		if (activity.progressTimer != null && activity.timeCurrentView != null) {
			activity.progressTimer.stop();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The seek bar is looked up if needed, and the time text resets to 0:00 even without a bar.
	 */
	static void resetSeekBar(final Audio41433 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	static void startProgressBlink(final Audio41433 activity) {
		if (activity.progressTimer != null) {
			activity.progressTimer.start();
		}
	}

	/**
	 * Reads the stored modes, not the playlist's.
	 */
	static void updateModeIndicators(final Audio41433 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/**
	 * Goes through playTrack, so nothing plays while the service is unbound.
	 */
	static void playFirstTrack(final Audio41433 activity) {
		activity.playTrack(0);
	}

	static boolean clearNeedsListSync(final Audio41433 activity) {
		activity.needsListSync = false;
		return false;
	}

	static AsyncLoadTask clearPendingLoad(final Audio41433 activity) {
		activity.pendingLoad = null;
		return null;
	}

	/**
	 * Called with no activity at hand, so there is no state to update here.
	 */
	static void prepareControls() {
	}

	/**
	 * The position (ms) where the service starts the track it is handed. No position is kept for
	 * this screen, so tracks start at the beginning.
	 */
	static int getPlaylistId() {
		return 0;
	}

	/**
	 * The cache service went away: forget it.
	 */
	static void clearCacheConnection(final Audio41433 activity) {
		activity.audioCacheService = null;
	}
}
