/*
 * Shows the tracks of one playlist, built from string-array resources, with play, pause, previous,
 * next, shuffle and repeat controls, a seek bar, a context menu per row and a track-info dialog.
 * Playback runs in AudioService: the activity binds to it in onStart and sends it requests as
 * startService intents, and the service reports back through broadcasts that AudioServiceReceiver
 * turns into view updates. Expandable playlists are loaded, expanded and saved by
 * Audio41445_PlaylistManager, which hands playlists over through its static
 * setPlaylist/getPlaylist slot and announces results to PlaylistManagerReceiver. The playlist and
 * audioService fields are shared by the activity and its receivers. Shuffle and repeat modes live
 * in a shared preferences file, and the list scroll position lives in this activity's own
 * preferences.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * Shows a list of selected tracks to play.
 */
public class Audio41445 extends SherlockListActivity implements View.OnClickListener {
	static private boolean firstRun = true;
	/**
	 * One checker shared by every instance; onCreate asks it whether the action bar should show
	 * home-as-up for the "list" screen.
	 */
	static private HomeAsUpChecker helper = new HomeAsUpChecker();

	/**
	 * -1 means not fetched yet; onCreate fills it from ActionBarHelper.getThemeId, and it is then
	 * passed to the theming calls and to getAppName for the fallback share text.
	 */
	int listeningToIndex = -1;
	/**
	 * Refreshed from PodcastPreferences in onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast is reused by showToast, so repeated mode messages change the text of one toast
	 * rather than stacking new ones.
	 */
	private Toast toast = null;

	/**
	 * Set once the connection reports the service; serviceBinding is raised just before
	 * bindService, so onStart and playTrackAt do not bind twice while a bind is pending.
	 */
	boolean serviceBound = false;
	/**
	 * onStop unbinds when either this or serviceBound is set, then clears both.
	 */
	private boolean serviceBinding = false;
	boolean cacheServiceBound;
	private Audio41445.AudioServiceReceiver audioServiceReceiver;
	private Audio41445.PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Null until the service connection delivers it and again after onDestroy; the code checks for
	 * null before each use.
	 */
	AudioService audioService;
	/**
	 * When null, download and delete requests fall back to startService intents, and cancel,
	 * isCached and progress reset do nothing.
	 */
	AudioCacheService audioCacheService;
	private Audio41445.SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask4 playlistTask;

	/**
	 * Feature switches: they decide which context menu entries onCreateContextMenu adds, and the
	 * handlers check them again before acting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean shareActionEnabled = true;

	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;

	/**
	 * Built in onCreate for a non-expandable playlist, otherwise replaced by
	 * PlaylistManagerReceiver after each load or expand; it can be null until then.
	 */
	Playlist playlist;
	AsyncLoadTask pendingLoad;
	/**
	 * Added to each adapter position before that position indexes the playlist.
	 */
	private int listOffset;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private TextView trackTitleView;
	private ImageView backgroundImage;

	private MenuItem refreshMenuItem;
	/**
	 * True when progress was requested before the refresh menu item existed; onCreateOptionsMenu
	 * replays the request once the item is created.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; saved and restored with the
	 * instance state.
	 */
	private boolean refreshAvailable;
	/**
	 * Started when playback is paused and stopped in the other states; every stop path also sets
	 * the current-time view visible again.
	 */
	ProgressTimer seekBarUpdater = new ProgressTimer(new BlinkTask2(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing; onStop
	 * removes it.
	 */
	Runnable progressRunnable = new ProgressUpdateTask2(this);

	/**
	 * When true, the next updateListAdapter call with both a playlist and a service may start
	 * track 0, and then clears the flag.
	 */
	boolean restoringListState;
	/**
	 * Filled by onRestoreInstanceState, applied once to the list in onResume, then dropped.
	 */
	private Parcelable listState;
	/**
	 * Whether the track resources make up an expandable playlist; this chooses between the
	 * manager-driven load and the direct build in onCreate.
	 */
	private boolean playlistExpandable;

	boolean showingPlayer = false;
	/**
	 * Runs error and toast tasks for onPrepareDialog on the main thread after the current call
	 * returns.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;

	private boolean retainingInstance;

	/**
	 * Delivers the bound AudioService; it is used for both bind calls and for unbindService in
	 * onStop.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection4(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection15(this);

	// Track info
	private View trackInfoView;
	/**
	 * The item whose details dialog 3 is fetching; it is saved in the instance state so a
	 * recreated activity knows a fetch was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info task; onDestroy cancels it.
	 */
	TrackInfoTask2 trackInfoLoader;
	/**
	 * These track-info strings fill dialog 2 in onPrepareDialog and go through onSaveInstanceState
	 * so the dialog survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True while the details dialog is meant to be shown; it makes onCreate request the playlist
	 * with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the details dialog, saved on rotation and restored by the posted scroll
	 * task.
	 */
	int trackInfoScrollY;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
	 * compare it with the no_track string.
	 */
	String statusText;

	/**
	 * Builds "title (artist, album, year)" and leaves out empty parts. For title "Wimbo", artist
	 * "Kwaya", empty album and a year, it yields "Wimbo (Kwaya, <year>)". With all three extras
	 * empty there are no brackets at all. The result is always passed through the listening_to
	 * format string, so a null item still yields formatted text around an empty label.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				label = title;
				boolean addArtist = false;
				boolean addAlbum = false;
				boolean addYear = false;
				String artist = item.getArtist();
				if (artist != null && artist.length() > 0) {
					addArtist = true;
				}
				String album = item.getAlbum();
				if (album != null && album.length() > 0) {
					addAlbum = true;
				}
				String year = item.getYear();
				if (year != null && year.length() > 0) {
					addYear = true;
				}
				if (addArtist || addAlbum || addYear) {
					// Marks that an earlier part was written, so ", " is put only between parts
					// that are present.
					boolean comma = false;
					label += " (";
					if (addArtist) {
						label += artist;
						comma = true;
					}
					if (addAlbum) {
						if (comma) {
							label += ", ";
						}
						label += album;
						comma = true;
					}
					if (addYear) {
						if (comma) {
							label += ", ";
						}
						label += year;
					}
					label += ")";
				}
				// Downloadable items also get their URI appended after a space, so a shared text
				// carries the link.
				if (item.isDownloadable()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			}
			else {
				// With no title, the bare URI becomes the whole label, without brackets or the
				// downloadable suffix.
				title = item.getUri();
				if (title != null && title.length() > 0) {
					label = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, label);
	}

	/**
	 * Checks run in a fixed order: external storage mounted, a playlist present, a valid position,
	 * not a live stream, then the phone test for TYPE_RINGTONE only. Each failed check shows its
	 * own toast. On success SetRingtoneService receives the item, the playlist folder and the type
	 * as extras.
	 */
	private void requestSetRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range position turns into null here and takes the "could not get
				// selected item" branch.
				AudioItem item = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// Live streams can't be set as a ringtone
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (isNotVoicePhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						// Reached when isNotVoicePhone is true, or for notification and alarm
						// types, which skip the phone test.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

						startService(intent);
					}
					else {
						// Only a TYPE_RINGTONE request that fails the isNotVoicePhone test gets
						// here.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// getRingtoneTypeName throws for any type other than the three RingtoneManager
			// constants, which are the only ones callers pass.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing the max age through. The
	 * answer comes back as PLAYLIST_LOADED, which swaps in the playlist, or PLAYLIST_NOT_LOADED,
	 * which starts an expand.
	 */
	private void requestPlaylistLoad(long maxAgeMilliSecs) {
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.action.LOAD", null, this, Audio41445_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41445_playlist.json");
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards only hands it the current playlist, so the
	 * list keeps its adapter across playlist swaps. Then it restores the scroll position written
	 * by saveListPosition. A null listView makes the whole call a no-op.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter()==null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio41445));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// These are this activity's private preferences, not the shared file that holds the
			// modes. Missing keys give row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Example: listIndex 5 and listTop -12 place row 5 with its top 12 pixels above
				// the list's top edge, as it was when saved.
				getListView().setSelectionFromTop(position, top);
			}

			// The flag is cleared only inside this block, so a restore request waits until both a
			// playlist and a service are present.
			if (restoringListState && playlist != null && audioService != null) {
				boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				// Autoplay starts track 0 when the service is idle, or when it is stopped on
				// another playlist; a stopped service already on this playlist is left alone.
				if (audioService.isIdle() || (audioService.isStopped() && !isCurrent)) {
					playTrackAt(0);
				}
				restoringListState = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" image.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, updates the indicator,
	 * stores the mode and toasts the message. The two playlists may be different objects, so each
	 * is updated separately.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// Shuffling happens when the mode is set, so the list order changes at once.
				playlist.shuffle();
			}
		}

		Playlist activePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service's playlist is reshuffled only when hasSameOrder reports an order
				// different from the local playlist, or when there is no local playlist.
				boolean resume = (playlist != null ? !activePlaylist.hasSameOrder(playlist) : true);
				if (resume) {
					activePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// Shared preferences file read back by getPlaylistMode; the mode is stored by enum name,
		// so renaming a constant breaks reading old values.
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Menu paths pass null, so they change the mode without a toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Any mode that is not OFF, ONE_TRACK or ALL_TRACKS falls back to the "off" image.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * The service gets the mode even when no playlist is loaded yet, and the indicator and the
	 * stored preference are updated either way.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		// Same preferences file as the playlist mode; getRepeatMode reads it with OFF as the
		// default.
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Empty or null messages show nothing; the Toast is created once and reused afterwards.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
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
	 * Exactly one of play or pause is visible. Pause shows only when the caller says playback may
	 * be running and the service holds this playlist. Buttons are looked up lazily and cached.
	 */
	private void updatePlayPauseButtons(boolean mayBePlaying) {
		boolean playing = (mayBePlaying && isPlayingThisPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False when the cache service is not bound or the URI is empty; otherwise it checks whether
	 * the file exists at the cache service's path for the URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Moves the playlist cursor, then asks the service to play that index. With no service only
	 * the cursor moves. The item is read from the list adapter, which must already be set, so the
	 * position is an adapter position.
	 */
	private void playTrackAt(int position) {
		if (playlist!=null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				// Player type 0 and autoplay off are set on the service before the play intent is
				// sent.
				audioService.setPlayerType(0);
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", position);
				startService(intent);

				// Clearing the cached title view makes updateSeekBar fetch the new now-playing
				// text.
				trackTitleView = null;
				if (!serviceBound) {
					serviceBinding = true;
					// First play before the connection exists: binding here lets the connection
					// callbacks bring the views up to date.
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					// Already bound: refresh the seek bar, title and buttons at once.
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service, keeping the track the service is on.
	 */
	private void mergeServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				Playlist.checkState();
				// Both receivers assign activity.playlist = newPlaylist before calling this, so
				// this compares the service's playlist with the new one. Only when the service
				// already holds this very object is the index left alone and only the playback
				// state copied.
				if (activePlaylist != playlist) {
					// The service is on another playlist, so it keeps its own and the new one is
					// not handed over.
					if (!activePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Recovers the current track. If the service's index no longer points at the
					// item it is playing, the item is looked up first by equality and then by URI.
					// Example: the service plays "b.mp3" at index 2 of the old list while the new
					// list holds it at 4, so index becomes 4.
					int index = activePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(activePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own index as it
					// was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(0);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Lazily finds and caches the current-time view; without the view the text is dropped.
	 */
	void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * statusText is recorded before the view lookup, so the text is still saved with the instance
	 * state when the view is missing.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds an empty playlist with this screen's id and the stored modes, and hands it to the
	 * manager through its static slot. The manager then fills it from the four track resource
	 * arrays and saves it afterwards. The progress spinner stays until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio41445_PlaylistManager.class);
		Playlist temporary = (new PlaylistBuilder(this))
				.setId("Audio41445/playlist_352942_214224_41445")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		// If building fails, the user is told and the list is refreshed with whatever playlist is
		// already loaded.
		if (temporary != null) {
			Audio41445_PlaylistManager.setPlaylist(temporary);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio41445_track_files);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio41445_track_titles);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio41445_track_descriptions);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio41445_track_types);
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41445_playlist.json");
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * The stored preference comes first, with OFF when the key is missing. A stored name that
	 * matches no constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode==null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Stored preference first, with SEQUENTIAL when the key is missing; a stored name that matches
	 * no constant makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode==null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Records the first visible row and its pixel offset, which updateListAdapter passes to
	 * setSelectionFromTop. With no child views the offset is 0. The playback state and current
	 * index are written too when a playlist exists.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int top = (listItem == null) ? 0 : listItem.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				// commit writes synchronously, so the values are on disk before onPause returns.
				editor.commit();
			}
		}
	}

	/**
	 * Compares only which playlist the service holds, through isSamePlaylist. It is true whether
	 * the service is playing, paused or stopped, and false when either side is null.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean value = false;

		if (audioService!=null && playlist!=null) {
			Playlist current = audioService.getPlaylist();
			value = playlist.isSamePlaylist(current);
		}

		return value;
	}

	/**
	 * True when there is no telephony manager or when the phone type is anything other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean isNotVoicePhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Picks the share text in this order: the service's now-playing text, unless it is the
	 * no_track string, plus the URI of a downloadable current item; else the local playlist's
	 * current item through buildTrackLabel; else the app name. Example: with no service track and
	 * no current index, the text becomes listening_to applied to the app name.
	 */
	private Intent createShareIntent() {
		// Build the label of the audio item currently playing, and use it to create the share text
		String label = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				label = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isDownloadable()) {
				if (label.length() > 0) {
					label += " ";
				}
				label += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			label = buildTrackLabel(item);
		}

		// An empty label means neither source gave text, so the app name is the fallback.
		if (label.length()==0) {
			label = getString(R.string.listening_to, ActionBarHelper.getAppName(this, listeningToIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, label);

		return intent;
	}

	/**
	 * If the refresh item does not exist yet, the request is kept in refreshInProgress, and
	 * onCreateOptionsMenu calls this again once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears the pending flag even without a menu item, so a later onCreateOptionsMenu does not
	 * start a spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem!=null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Looks up the seek bar again on each call and enables it only while the service holds this
	 * playlist. Max is the track duration. A position or duration of -1 shows "0:00". While
	 * playing, progressRunnable is scheduled one second later. The listener is installed again and
	 * the play/pause buttons follow the service's playing state.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService!=null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// Only fills the title when the view was cleared, for example by playTrackAt
					// or onStop, so an error text already shown is not overwritten.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPos = audioService.getPosition();
					if (seekPos!=-1) {
						seekBar.setProgress(seekPos);
						setCurrentTimeText(TimeFormatter.format(seekPos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime!=-1) {
						setTotalTimeText(TimeFormatter.format(totalTime));
					}
					else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the playlist from its static slot, so the slot is set before the SAVE
	 * intent is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.action.SAVE", null, this, Audio41445_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41445_playlist.json");
		Audio41445_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control bar. Play restarts the service at the playlist's current index, or 0
	 * without a playlist. Previous and next go to the service when it holds this playlist,
	 * otherwise they only move the local cursor and redraw the list. The shuffle box toggles, and
	 * the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v!=null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is handed this playlist first, so Play also switches it away
					// from any other playlist.
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
					startService(intent);

					Analytics.trackEvent("Audio", "Play", "Audio41445");
				}
			}
			else if (id==R.id.pause) {
				if (audioService!=null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id==R.id.stop) {
				if (audioService!=null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id==R.id.prev) {
				// isPlayingThisPlaylist already guarantees audioService is non-null for the
				// service-side branch.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					// Without the service on this playlist, only the highlighted row moves;
					// nothing starts playing.
					if (playlist!=null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter!=null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id==R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist!=null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter!=null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id==R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle on, so the toggle switches to
				// SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id==R.id.indicator_repeat_box) {
				// Cycle: OFF becomes ONE_TRACK, ONE_TRACK becomes ALL_TRACKS, ALL_TRACKS becomes
				// OFF, each with its own toast.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * onCreateContextMenu stores the raw row position as the item id and the action as the group
	 * id. Here the offset is added back, and the group chooses the action. Unknown groups, or an
	 * item id equal to INVALID_POSITION, fall through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		int otherPosition = item.getItemId();
		if (otherPosition != AdapterView.INVALID_POSITION) {
			otherPosition += listOffset;

			int itemId = item.getGroupId();
			handled = true;
			// Groups 14 and 15 both play the row's track.
			if (itemId == 14) {
				playTrackAt(otherPosition);
				Analytics.trackEvent("Audio", "Play", "Audio41445");
			}
			else if (itemId == 15) {
				playTrackAt(otherPosition);
				Analytics.trackEvent("Audio", "Play", "Audio41445");
			}
			else if (itemId == 16) {
				// Pause
				if (audioService!=null && playlist!=null) {
					Playlist activePlaylist = audioService.getPlaylist();
					if (playlist.isSamePlaylist(activePlaylist)) {
						// Currently playing this playlist
						if (playlist.isCurrentIndex(otherPosition)) {
							audioService.setPlayerType(0);
							audioService.setAutoPlay(false);

							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
			}
			else if (itemId == 17) {
				// Stop
				if (audioService!=null && playlist!=null) {
					Playlist activePlaylist = audioService.getPlaylist();
					if (playlist.isSamePlaylist(activePlaylist)) {
						// Currently playing this playlist
						if (playlist.isCurrentIndex(otherPosition)) {
							audioService.setPlayerType(0);
							audioService.setAutoPlay(false);

							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
			}
			else if (itemId == 18) {
				// Reset to beginning
				if (audioService!=null && playlist!=null) {
					boolean reset = false;
					Playlist activePlaylist = audioService.getPlaylist();
					if (playlist.isSamePlaylist(activePlaylist) && playlist.isCurrentIndex(otherPosition)) {
						// Currently playing this track
						audioService.setPlayerType(0);
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService!=null) {
							audioCacheService.setProgress(playlist.getUri(otherPosition), 0);
						}
						reset = true;
					}
					else if (audioCacheService!=null) {
						audioCacheService.setProgress(playlist.getUri(otherPosition), 0);
						reset = true;
					}
					if (reset) {
						// Refresh the list
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter!=null) adapter.notifyDataSetChanged();
					}
				}
			}
			else if (itemId == 11) {
				// Downloads only items that are downloadable and not live streams. The bound
				// call's last argument matches the AUTOPLAY extra of the fallback intent, true
				// here.
				if (playlist!=null) {
					AudioItem audioItem = playlist.getItem(otherPosition);
					if (audioItem!=null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService!=null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						}
						else {
							Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio41445");
					}
				}
			}
			else if (itemId == 12) {
				// The same as group 11 with autoplay false, and with no analytics event.
				if (playlist!=null) {
					AudioItem audioItem = playlist.getItem(otherPosition);
					if (audioItem!=null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService!=null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						}
						else {
							Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
			}
			else if (itemId == 19) {
				// Deletes the cached file of the row's item, directly when the cache service is
				// bound, otherwise by intent.
				if (playlist!=null) {
					AudioItem audioItem = playlist.getItem(otherPosition);
					if (audioItem!=null) {
						if (audioCacheService!=null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						}
						else {
							// Cache service not bound, so send the delete request as an intent
							Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
			}
			else if (itemId == 13) {
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist!=null && audioCacheService!=null) {
					AudioItem audioItem = playlist.getItem(otherPosition);
					if (audioItem!=null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
			}
			else if (itemId == 6) {
				// Both branches store the item and open dialog 3; onPrepareDialog then picks the
				// loader from the item's type.
				if (playlist!=null) {
					AudioItem toShow = playlist.getItem(otherPosition);
					if (toShow != null) {
						if (toShow.getType().isLiveStream()) {
							trackInfoItem = toShow;
							showDialog(3);
						}
						else {
							trackInfoItem = toShow;
							showDialog(3);
						}
					}
				}
			}
			else if (itemId == 1) {
				// Each ringtone entry checks its feature flag again before acting.
				if (ringtoneEnabled) {
					requestSetRingtone(otherPosition, RingtoneManager.TYPE_RINGTONE);
				}
			}
			else if (itemId == 2) {
				if (notificationEnabled) {
					requestSetRingtone(otherPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			else if (itemId == 3) {
				if (alarmEnabled) {
					requestSetRingtone(otherPosition, RingtoneManager.TYPE_ALARM);
				}
			}
			else if (itemId == 4) {
				// Builds a plain-text share for the chosen row, not for the current track, and
				// falls back to the app name for an empty label.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem toShare = playlist.getItem(otherPosition);
						if (toShare != null) {
							String label = buildTrackLabel(toShare);
							if (label.length() == 0) {
								label = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.listeningToIndex));
							}

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, label);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
			}
			else {
				handled = false;
			}
		}
		// Unhandled items go to the superclass.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Sets up the layout, the controls, the action bar and the background, restores saved dialog
	 * and refresh state, then gets the playlist. An expandable playlist is requested from the
	 * manager unless a load or expand is already running; otherwise it is built directly from the
	 * resource arrays and shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub!=null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			stub.setInflatedId(-1);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTextView = (TextView) inflatedView.findViewById(R.id.track_title);
				if (trackTextView!=null) {
					try {
						// If the colour string fails to parse, the exception is swallowed and the
						// layout's colour stays.
						int color = ColorParser.parse("#bebebe");
						trackTextView.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton!=null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton==null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton!=null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton other = (ImageButton) findViewById(R.id.prev);
		if (other!=null) {
			other.setOnClickListener(this);
		}
		other = (ImageButton) findViewById(R.id.next);
		if (other!=null) {
			other.setOnClickListener(this);
		}
		View otherView = findViewById(R.id.indicator_shuffle_box);
		if (otherView!=null) {
			otherView.setOnClickListener(this);
		}
		otherView = findViewById(R.id.indicator_repeat_box);
		if (otherView!=null) {
			otherView.setOnClickListener(this);
		}

		Analytics.init(this);

		ActionBar actionBar;
		if (listeningToIndex == -1) {
			listeningToIndex = ActionBarHelper.getThemeId(this);
		}

		actionBar = this.getSupportActionBar();
		if (actionBar!=null) {
			ActionBarHelper.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, listeningToIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage!=null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio41445_background_image);
		}

		boolean restoringTrackInfo = false;

		if (savedInstanceState!=null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// The info fetch is treated as restoring when an item was being fetched or the dialog
			// was showing.
			restoringTrackInfo = (trackInfoItem != null ? true : showingTrackInfo);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Shows the saved status text before the service connects.
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		restoringListState = false;
		// Only starts a load when the manager is idle; a load or expand already running will
		// report through the receiver that onStart registers.
		if (!Audio41445_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio41445_track_types, R.array.Audio41445_track_files);
			if (playlistExpandable) {
				refreshAvailable = true;
				// A max age of 0 is passed while track info is being restored, and 86400000 ms,
				// that is 24 hours, otherwise.
				requestPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			}
			else {
				playlist = (new PlaylistBuilder(this))
						.setId("Audio41445/playlist_352942_214224_41445")
						.setTracks(this, R.array.Audio41445_track_files, R.array.Audio41445_track_titles, R.array.Audio41445_track_descriptions, R.array.Audio41445_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		}
		else {
			// On a fresh start expandability is recomputed; after recreation the restored values
			// stand.
			if (savedInstanceState==null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio41445_track_types, R.array.Audio41445_track_files);
				refreshAvailable = playlistExpandable;
			}
			// An expand already in progress shows the spinner, or queues it until the menu exists.
			if (Audio41445_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);

		// The display rotation at creation is kept in lastRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display!=null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * The menu item id is the raw row position without the offset, because onContextItemSelected
	 * adds listOffset itself. Rows outside the playlist get no menu entries. The ringtone entry
	 * also needs isNotVoicePhone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int otherPosition = info.position + listOffset;
		if (playlist!=null && playlist.isValidIndex(otherPosition)) {
			AudioItem item = playlist.getItem(otherPosition);
			// The track-info entry appears only when the row has an item; otherwise a generic
			// header is used.
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isNotVoicePhone()) {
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

	/**
	 * Managed dialogs: 0 is about, 2 is the details view, 3 is an indeterminate progress shown
	 * while info loads. The details view is kept in trackInfoView so onPrepareDialog and
	 * onSaveInstanceState can reach its children.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener5(this))
					.setOnCancelListener(new DialogCancelListener6(this))
					.create();
			break;

		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(this.getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog goes to TaskCancelDialogListener, which gets this
			// activity.
			progress.setOnCancelListener(new TaskCancelDialogListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Inflates the menu, wires the share provider or removes it, adds the ActionBarHelper items
	 * and keeps or removes refresh. A spinner requested before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem otherItem = menu.findItem(R.id.share);
			if (otherItem!=null) {
				// The share item's provider must be a ShareActionProvider for this cast.
				final ShareActionProvider history = (ShareActionProvider) otherItem.getActionProvider();
				history.setShareHistoryFileName("share_history.xml");
				// The intent is built once, when the menu is created, so it carries the track
				// known at that moment.
				Intent intent = createShareIntent();
				history.setShareIntent(intent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		if (refreshAvailable) {
			// The item is kept so showRefreshProgress and hideRefreshProgress can swap its action
			// view.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info fetch and drops the references to the item, the service and the background
	 * image, clearing the image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService serviceToDestroy = audioService;

		if (trackInfoLoader!=null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage!=null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative positions after adding the offset are ignored; the superclass is called either way.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int otherPosition = position + listOffset;
		if (otherPosition >= 0) {
			playTrackAt(otherPosition);
			Analytics.trackEvent("Audio", "Play", "Audio41445");
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Stop and share act at once. Refresh saves the list position first, so the list can return
	 * there after the expanded playlist arrives. Shuffle choices leave handled false, so the item
	 * also reaches ActionBarHelper and the superclass. Repeat choices count as handled only when a
	 * playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService!=null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio41445");
			Analytics.logEvent("Audio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist!=null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist!=null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist!=null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist!=null) {
				AudioService audioService = this.audioService;
			}
			// The no_current_track toast is shown in every case.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		// Items not handled above go to ActionBarHelper first and then to the superclass.
		if (!handled) {
			if (!ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
				handled = false;
			}
			else {
				handled = true;
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving on every pause keeps listIndex and listTop current for updateListAdapter.
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Dialog 2 fills the details view from the stored fields: each heading, divider line and text
	 * is shown only when its value is non-empty. Dialog 3 starts the info loader for
	 * trackInfoItem. Dialog 0 refreshes the analytics notice.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackTitleView != null) {
					// An empty title shows the track_has_no_title text instead.
					if (trackInfoTitle!=null && trackInfoTitle.length() > 0) {
						trackTitleView.setText(trackInfoTitle);
					}
					else {
						trackTitleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View otherView1 = trackInfoView.findViewById(R.id.artist_heading);
				View otherView2 = trackInfoView.findViewById(R.id.artist_line);
				TextView trackTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist!=null && trackInfoArtist.length() > 0) {
					if (otherView1 != null) {
						otherView1.setVisibility(View.VISIBLE);
					}
					if (otherView2 != null) {
						otherView2.setVisibility(View.VISIBLE);
					}
					if (trackTextView != null) {
						trackTextView.setText(trackInfoArtist);
						trackTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (otherView1 != null) {
						otherView1.setVisibility(View.GONE);
					}
					if (otherView2 != null) {
						otherView2.setVisibility(View.GONE);
					}
					if (trackTextView != null) {
						trackTextView.setVisibility(View.GONE);
					}
				}

				otherView1 = trackInfoView.findViewById(R.id.album_heading);
				otherView2 = trackInfoView.findViewById(R.id.album_line);
				trackTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum!=null && trackInfoAlbum.length() > 0) {
					if (otherView1 != null) {
						otherView1.setVisibility(View.VISIBLE);
					}
					if (otherView2 != null) {
						otherView2.setVisibility(View.VISIBLE);
					}
					if (trackTextView != null) {
						trackTextView.setText(trackInfoAlbum);
						trackTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (otherView1 != null) {
						otherView1.setVisibility(View.GONE);
					}
					if (otherView2 != null) {
						otherView2.setVisibility(View.GONE);
					}
					if (trackTextView != null) {
						trackTextView.setVisibility(View.GONE);
					}
				}

				otherView1 = trackInfoView.findViewById(R.id.year_heading);
				otherView2 = trackInfoView.findViewById(R.id.year_line);
				trackTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear!=null && trackInfoYear.length() > 0) {
					if (otherView1 != null) {
						otherView1.setVisibility(View.VISIBLE);
					}
					if (otherView2 != null) {
						otherView2.setVisibility(View.VISIBLE);
					}
					if (trackTextView != null) {
						trackTextView.setText(trackInfoYear);
						trackTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (otherView1 != null) {
						otherView1.setVisibility(View.GONE);
					}
					if (otherView2 != null) {
						otherView2.setVisibility(View.GONE);
					}
					if (trackTextView != null) {
						trackTextView.setVisibility(View.GONE);
					}
				}

				otherView1 = trackInfoView.findViewById(R.id.shoutcast_heading);
				otherView2 = trackInfoView.findViewById(R.id.shoutcast_line);
				trackTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast!=null && trackInfoShoutcast.length() > 0) {
					if (otherView1 != null) {
						otherView1.setVisibility(View.VISIBLE);
					}
					if (otherView2 != null) {
						otherView2.setVisibility(View.VISIBLE);
					}
					if (trackTextView != null) {
						trackTextView.setText(trackInfoShoutcast);
						trackTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (otherView1 != null) {
						otherView1.setVisibility(View.GONE);
					}
					if (otherView2 != null) {
						otherView2.setVisibility(View.GONE);
					}
					if (trackTextView != null) {
						trackTextView.setVisibility(View.GONE);
					}
				}

				otherView1 = trackInfoView.findViewById(R.id.description_heading);
				otherView2 = trackInfoView.findViewById(R.id.description_line);
				trackTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription!=null && trackInfoDescription.length() > 0) {
					if (otherView1 != null) {
						otherView1.setVisibility(View.VISIBLE);
					}
					if (otherView2 != null) {
						otherView2.setVisibility(View.VISIBLE);
					}
					if (trackTextView != null) {
						trackTextView.setText(trackInfoDescription);
						trackTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView!=null) {
							// Posted so the saved scroll offset is applied after the view has been
							// laid out.
							scrollView.post(new ScrollToPositionTask5(this, scrollView));
						}
					}
				}
				else {
					if (otherView1 != null) {
						otherView1.setVisibility(View.GONE);
					}
					if (otherView2 != null) {
						otherView2.setVisibility(View.GONE);
					}
					if (trackTextView != null) {
						trackTextView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Live streams go to UrlInfoTask with the stream URI, asset items to AssetInfoTask
			// with a file descriptor, and any other item to FileInfoTask with its URI.
			AudioItem toShow = trackInfoItem;
			if (toShow != null) {
				if (toShow.getType().isLiveStream()) {
					trackInfoItem = toShow;
					StreamInfoDialogListener listener = new StreamInfoDialogListener(this, toShow);
					UrlInfoTask task = new UrlInfoTask(listener);
					trackInfoLoader = task;
					String url = toShow.getUri();
					task.execute(url);
				}
				else {
					trackInfoItem = toShow;
					MetadataDialogListener listener = new MetadataDialogListener(this, toShow);
					if (toShow.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoLoader = task;
						try {
							String rawUri = toShow.getUri();
							if (playlist == null)
								throw new IOException("Playlist not loaded");
							String playlistAssetPath = playlist.getFolder();
							String fromUri;
							// The asset path is the playlist folder plus the URI. Example: folder
							// "audio" and URI "a.mp3" open "audio/a.mp3"; an empty folder opens
							// "a.mp3".
							if (playlistAssetPath != null && !"".equals(playlistAssetPath)) {
								fromUri = playlistAssetPath + "/" + rawUri;
							} else {
								fromUri = rawUri;
							}
							AssetFileDescriptor fd = getAssets().openFd(fromUri);
							task.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ErrorInfoTask(this, toShow));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(listener);
						trackInfoLoader = task;
						String url = toShow.getUri();
						task.execute(url);
					}
				}
			}
			else {
				// No item to describe: a toast task is posted and an analytics error is logged.
				if (uiHandler!=null) {
					uiHandler.post(new UnableToGetInfoToastTask(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	/**
	 * Checks the submenu entries that match the stored modes, so the radio items show the current
	 * choice each time the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem!=null) {
			SubMenu submenu = menuItem.getSubMenu();
			if (submenu!=null) {
				PlaylistMode mode = getPlaylistMode();
				MenuItem modeItem = submenu.findItem(mode==PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem!=null) {
					modeItem.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem!=null) {
			SubMenu submenu = menuItem.getSubMenu();
			if (submenu!=null) {
				MenuItem modeItem;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					modeItem = submenu.findItem(R.id.repeat_mode_off);
					break;
				case ALL_TRACKS:
					modeItem = submenu.findItem(R.id.repeat_mode_all);
					break;
				case ONE_TRACK:
					modeItem = submenu.findItem(R.id.repeat_mode_single);
					break;
				default:
					modeItem = submenu.findItem(R.id.repeat_mode_off);
					break;
				}
				if (modeItem!=null) {
					modeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * After a restart an expandable playlist is refreshed: an EXPANDED status triggers another
	 * expand, and SAVED triggers a load with a 24-hour max age. Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio41445_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume, which applies it after the adapter may have been set.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState!=null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the list state, the details-dialog state, the refresh flags and the status text under
	 * the keys onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Only present while a fetch is under way, so onCreate reads null otherwise.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView!=null) {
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

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", refreshAvailable);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService unless already bound or binding, registers the three receivers that
	 * are not registered yet, and refreshes the seek bar. onStop undoes each step and nulls the
	 * receivers, so the next onStart registers them again.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), listeningToIndex);

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, this, AudioService.class);
			// The bind intent carries the START action and player type 0.
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio41445.AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio41445.SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio41445.PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the seek bar up to date right away when a connection already exists.
		updateSeekBar();

		Analytics.activityStart(this, "Audio");
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It cancels
	 * the playlist task, unbinds, unregisters the receivers, stops both timers and forgets cached
	 * views, so onStart looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio41445_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (playlistTask!=null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}

		if (serviceBound || serviceBinding) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver!=null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver!=null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (seekBarUpdater != null) {
			seekBarUpdater.stop();
			// The current-time view is made visible after stopping the blink timer.
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(View.VISIBLE);
			}
		}
		if (seekBar != null) {
			seekBar.removeCallbacks(progressRunnable);
		}

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);
		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService serviceInstance = audioService;
	}

	/**
	 * The position (ms) where the service starts the track it is handed on connecting. No position
	 * is kept for this screen, so tracks start at the beginning.
	 */
	static int getSavedPlaylistIndex() {
		// Returns 0 in every case.
		return 0;
	}

	/**
	 * Called with no activity at hand, so there is no state to update here.
	 */
	static void updatePlaybackViews() {
	}

	/**
	 * The service was found paused when it connected: blink the current time, as the Paused
	 * broadcast does.
	 */
	static void showPausedState(Audio41445 audio) {
		if (audio.seekBarUpdater != null) {
			audio.seekBarUpdater.start();
		}
	}

	/**
	 * Refresh the list now that the service is connected; this plays the first track when
	 * restoringListState is set.
	 */
	static void restoreListPosition(Audio41445 audio) {
		audio.updateListAdapter(audio.getListView());
	}

	/**
	 * Clearing the flag stops the next updateListAdapter from starting track 0.
	 */
	static void restoreListOffset(Audio41445 audio) {
		audio.restoringListState = false;
	}

	/**
	 * Last step of connecting to the service: show the stored shuffle and repeat modes.
	 */
	static void onServiceReady(Audio41445 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	/**
	 * The cache service went away: forget it.
	 */
	static void releaseCacheService(Audio41445 audio) {
		audio.audioCacheService = null;
	}

	/**
	 * Forget the task that gets the track info (first step of every track info result).
	 */
	static void resetTrackInfo(Audio41445 audio) {
		audio.trackInfoLoader = null;
	}

	/**
	 * A new track info dialog opens scrolled to the top.
	 */
	static void applyTrackInfo(Audio41445 audio) {
		audio.trackInfoScrollY = 0;
	}

	/**
	 * Forget the item whose track info was requested, so a restore does not fetch it again.
	 */
	static void clearTrackInfoFlags(Audio41445 audio) {
		audio.trackInfoItem = null;
	}

	/**
	 * Listens for the result of a ringtone request; both actions are recognised without changing
	 * the screen.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio41445 activity;

		public SetRingtoneReceiver(Audio41445 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Applies playlist manager results to the activity. LOADED and EXPANDED install the manager's
	 * playlist with the stored modes, merge it into the service, redraw the list and indicators,
	 * and hand it to the service when the service had none or held the previous one. NOT_LOADED
	 * starts an expand. ERROR hides the spinner only for ERROR_EXPANDING.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio41445 activity;

		public PlaylistManagerReceiver(Audio41445 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// The service only takes the new playlist if it has none or is playing the old one
				boolean fromCurrent = false;
				if (activity.audioService!=null) {
					if (activity.audioService.getPlaylist()==null) {
						fromCurrent = true;
					}
					else if (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
						fromCurrent = true;
					}
				}

				RepeatMode repeat = activity.getRepeatMode();
				PlaylistMode mode = activity.getPlaylistMode();

				Playlist replaceWith = Audio41445_PlaylistManager.getPlaylist();
				if (replaceWith!=null) {
					activity.playlist = replaceWith;
					activity.playlist.setRepeatMode(repeat);
					activity.playlist.setPlaylistMode(mode);
					activity.mergeServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					// A loaded playlist is written straight back through the manager.
					activity.savePlaylist();

					if (fromCurrent) {
						// fromCurrent is true only when audioService was non-null, so this call
						// cannot hit a null service.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(0);
					}

					activity.updateSeekBar();

					// If the service is paused on this playlist, the blinking time starts, as the
					// Paused broadcast does.
					if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
							activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.seekBarUpdater != null) {
							activity.seekBarUpdater.start();
						}
					}
				}
			}
			else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so it is rebuilt from the resource arrays.
				activity.expandPlaylist();
			}
			else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean fromCurrent = false;
				if (activity.audioService!=null) {
					if (activity.audioService.getPlaylist()==null) {
						fromCurrent = true;
					}
					else if (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
						fromCurrent = true;
					}
				}

				RepeatMode repeat = activity.getRepeatMode();
				PlaylistMode mode = activity.getPlaylistMode();

				Playlist replaceWith = Audio41445_PlaylistManager.getPlaylist();
				if (replaceWith!=null) {
					activity.playlist = replaceWith;
					activity.playlist.setRepeatMode(repeat);
					activity.playlist.setPlaylistMode(mode);
					activity.mergeServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					if (fromCurrent) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(0);
					}
				}
				// The spinner is hidden even when the manager had no playlist to give.
				activity.hideRefreshProgress();
			}
			else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41445.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
				if (status != null) {
					// An unknown status name makes valueOf throw IllegalArgumentException.
					PlaylistStatus statusValue = PlaylistStatus.valueOf(status);
					switch (statusValue) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio41445 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Turns AudioService broadcasts into view updates. Every broadcast is ignored unless the
	 * service holds this playlist, so events from another screen's playlist leave this one alone.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio41445 activity;

		public AudioServiceReceiver(Audio41445 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			boolean fromCurrent = false;
			if (activity.isPlayingThisPlaylist()) {
				fromCurrent = true;
			}
			if (fromCurrent) {
				if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action)) {
					// A missing or unknown state string makes PlaybackState.valueOf throw.
					String state = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
					intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);

					switch (PlaybackState.valueOf(state)) {
					// Preparing shows the new title and pause, stops the blink and resets the seek
					// bar and time to 0.
					case Preparing:
						if (activity.audioService!=null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.seekBarUpdater!=null && activity.timeCurrentView!=null) {
							activity.seekBarUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar!=null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					case Playing:
						// updateSeekBar restarts the one-second progress updates for the playing
						// track.
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.seekBarUpdater!=null && activity.timeCurrentView!=null) {
							activity.seekBarUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused shows play and starts the blinking time.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.seekBarUpdater!=null) {
							activity.seekBarUpdater.start();
						}
						break;
					case Stopped:
						// The seek bar may have been forgotten by onStop, so it is looked up
						// again.
						if (activity.seekBar==null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar!=null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.seekBarUpdater!=null && activity.timeCurrentView!=null) {
							activity.seekBarUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// A stopped player blanks the title unless it already shows the no_track
						// text.
						if (activity.statusText!=null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
					}

					// Rows are redrawn so their state reflects the new playback state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
					// Position updates are dropped while the seek bar is not cached.
					if (activity.seekBar!=null) {
						int progress = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(progress);
						activity.setCurrentTimeText(TimeFormatter.format(progress));
					}
				}
				else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlaying = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
					// An empty text becomes no_track. While stopped, a non-empty text is blanked
					// instead, keeping the title consistent with the Stopped branch.
					if (nowPlaying==null || nowPlaying.length()==0) {
						nowPlaying = activity.getString(R.string.no_track);
					}
					else if (activity.audioService!=null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText!=null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlaying = "";
					}
					activity.setTrackTitle(nowPlaying);
				}
				else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
				}
				else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
					// Shows the service's error message in the title; a broadcast without a
					// message leaves the title as it was.
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
}
