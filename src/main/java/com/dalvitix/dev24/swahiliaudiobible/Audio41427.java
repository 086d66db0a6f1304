/*
 * Shows one audio playlist built from resource arrays of files, titles, descriptions and types,
 * with play controls, a seek bar, shuffle and repeat toggles and a per-track context menu.
 * onCreate either builds the playlist directly or, when it is expandable, has
 * Audio41427_PlaylistManager load or expand it, with results returning through the playlist
 * receiver. onStart binds AudioService and registers three receivers, and onStop undoes both;
 * commands go to the service as startService intents and its state returns as broadcasts that call
 * the package-private update methods here. Shuffle and repeat modes live in shared preferences,
 * which getPlaylistMode and getRepeatMode read first.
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

public class Audio41427 extends SherlockListActivity implements
    View.OnClickListener {
  /**
   * Named preferences file for the shuffle and repeat modes; list position and playback state go
   * instead to the activity's own getPreferences file.
   */
  private static final String AUDIO_ACTIVITY_PREFERENCES = "com.dalvitix.dev24.swahiliaudiobible.AudioActivity";

  private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
  private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
  /**
   * Keys in the getPreferences file written by saveListPosition; refreshListView reads back the
   * first two.
   */
  private static final String PREF_LIST_INDEX = "listIndex";
  private static final String PREF_LIST_TOP = "listTop";
  private static final String PREF_PLAYER_STATE = "playerState";
  private static final String PREF_CURRENT_TRACK = "currentTrack";

  private static final HomeAsUpChecker themeHelper = new HomeAsUpChecker();
  private static final boolean autoExpandRemote = true;
  private static final String PLAYLIST_FILENAME = "Audio41427_playlist.json";
  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 ms, the age limit onCreate and onRestart pass when loading
   * the saved playlist file.
   */
  private static final long ONE_DAY_MILLIS = 86400000;
  /**
   * -1 means the theme has not been resolved yet; onCreate looks it up once.
   */
  int themeId = -1;
  private PlayerType playerType = PlayerType.STREAM;
  private Toast statusToast = null;
  /**
   * Read together with isBinding so bindService is not called twice and onStop unbinds whether the
   * connection completed or is still pending.
   */
  boolean isServiceBound = false;
  private boolean isBinding = false;
  /**
   * These flags gate both the context menu entries and their handlers; ringtone, notification and
   * alarm entries start off and sharing starts on.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private boolean shareActionEnabled = true;
  boolean isFlagged = false;
  /**
   * Posts the track info error and failure runnables so they run after onPrepareDialog returns
   * rather than inside it.
   */
  private final Handler handler = new Handler();
  private int rotation = -1;
  private ServiceConnection serviceConnection = new PlaybackServiceConnection3(
      this);
  private ServiceConnection cacheServiceConnection = new CacheServiceConnection41427(
      this);
  /**
   * Null until the service connection supplies it and again after onDestroy, so code here checks
   * it before use.
   */
  AudioService audioService;
  AudioCacheService audioCacheService;
  boolean isCacheServiceBound;
  /**
   * Null until built in onCreate or delivered by the playlist manager; several handlers toast
   * error_no_playlist when it is null.
   */
  Playlist playlist;
  private CacheSyncTask2 loadTask;
  AsyncLoadTask pendingTask;
  private boolean playlistExpandable;
  /**
   * When true, the next refreshListView with both a playlist and a bound service may autostart
   * track 0 and then clears it; onCreate resets it to false.
   */
  boolean pendingListRestore;
  private boolean isRetainingInstance;
  /**
   * Each receiver is non-null only between its registration in onStart and its unregistration in
   * onStop, which the null checks there rely on.
   */
  private Audio41427$AudioServiceReceiver audioServiceReceiver;
  private Audio41427$PlaylistManagerReceiver playlistManagerReceiver;
  private Audio41427$SetRingtoneReceiver setRingtoneReceiver;
  /**
   * Scroll state taken from the saved bundle and applied once in onResume.
   */
  private Parcelable listState;
  /**
   * refreshMenuItem exists only after the options menu is built; refreshPending records a progress
   * request made before then so onCreateOptionsMenu can show it.
   */
  private MenuItem refreshMenuItem;
  private boolean refreshPending;

  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
   * expandable and kept across recreation.
   */
  private boolean needRefreshAction;

  /**
   * Track info dialog state, written to the bundle in onSaveInstanceState and read back in
   * onCreate so the dialog and its fields survive recreation.
   */
  boolean showingTrackInfo;
  /**
   * Item whose info is being fetched; set from the context menu before the progress dialog opens
   * and read by onPrepareDialog.
   */
  AudioItem pendingTrackItem;
  TrackInfoTask2 trackInfoTask;
  private View trackInfoView;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Views found lazily with findViewById; onStop clears seekBar so it is found again, and the
   * receivers use these fields directly.
   */
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Last text given to setTrackTitle, compared against the no_track string to tell the placeholder
   * from a real title.
   */
  String statusText;
  /**
   * Blinks the current time while paused; started on pause, stopped on play, stop and prepare, and
   * in onDestroy.
   */
  ProgressTimer seekTicker = new ProgressTimer(new BlinkRunnable41427(
      this));
  /**
   * Posted on the seek bar one second later by updateSeekBar while the service is playing.
   */
  Runnable progressRunnable = new ProgressUpdater41427(this);
  /**
   * Added to adapter positions to get playlist indices; it is private and never assigned, so it
   * stays 0 and the two coincide.
   */
  private int listOffset;

  /**
   * Builds the share text for a track: the title, then album, artist and year in parentheses
   * joined by commas with empty parts skipped, then the URI if the item is downloadable. A title T
   * with an empty album, artist A and year Y gives "T (A, Y)"; an untitled item uses its URI
   * alone. The label is always wrapped in the listening_to string, even when item is null and the
   * label is empty.
   */
  private String formatTrackLabel(AudioItem item) {
    String label = "";

    if (item != null) {
      label = item.getTitle();
      if (label != null && label.length() > 0) {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();
        final boolean hasAlbum = (album != null) && (album.length() > 0);
        final boolean hasArtist = (artist != null) && (artist.length() > 0);
        final boolean hasYear = (year != null) && (year.length() > 0);

        if (hasAlbum || hasArtist || hasYear) {
          label += " (";

          if (hasAlbum) {
            label += album;

            if (hasArtist) {
              label += ", " + artist;
            }

            if (hasYear) {
              label += ", " + year;
            }
          }
          else if (hasArtist) {
            label += artist;

            if (hasYear) {
              label += ", " + year;
            }
          }
          else if (hasYear) {
            label += year;
          }

          label += ")";
        }

        // For a downloadable item the URI is appended after a space, whether or not any metadata
        // was added.
        if (item.isDownloadable()) {
          if (label.length() > 0) {
            label += " ";
          }

          label += item.getUri();
        }
      }
      else {
        final String itemUrl = item.getUri();

        label = (itemUrl != null) && (itemUrl.length() > 0) ? item.getUri() : "";
      }
    }

    return (getString(R.string.listening_to, label));
  }

  /**
   * Hands the item at position to SetRingtoneService as a ringtone, notification or alarm sound
   * after checking, in order, that external storage is mounted, a playlist exists, the index is
   * valid, the item is not a live stream and, for ringtones only, the device has phone service.
   * Each failed check shows a long toast instead; the service answers with broadcasts to the
   * ringtone receiver.
   */
  private void setRingtone(int position, int ringtoneType) {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      final Playlist playlist = this.playlist;

      if (playlist != null) {
        AudioItem audioItem = null;

        if (playlist.isValidIndex(position)) {
          audioItem = playlist.getItem(position);
        }

        if (audioItem != null) {
          if (audioItem.getType().isLiveStream()) {
            Toast.makeText(this, getString(
                R.string.unable_to_set_live_stream,
                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
          }
          else {
            if (!hasPhoneService() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
            else {
              final Intent serviceIntent = new Intent(this, SetRingtoneService.class);
              // The item travels as a Parcelable, together with the playlist folder and the
              // ringtone type.
              serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM",
                  (Parcelable) audioItem);
              serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER",
                  playlist.getFolder());
              serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE",
                  ringtoneType);
              startService(serviceIntent);
            }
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
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
          getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager service to read the saved JSON playlist file, passing maxAgeMillis
   * as its maximum age; onCreate passes 0 while track info is being restored and one day
   * otherwise. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
   */
  private void loadPlaylist(long maxAgeMillis) {
    final Intent serviceIntent = new Intent(
        "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.action.LOAD", null, this,
        Audio41427_PlaylistManager.class);

    serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
        PLAYLIST_FILENAME);
    serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAgeMillis);
    startService(serviceIntent);
  }

  /**
   * Creates the PlaylistAdapter on the first call and otherwise points the existing one at the
   * current playlist, then scrolls to the position saveListPosition stored, defaulting to the top.
   * It runs from onCreate, after a load or expansion, after a failed expansion and when the
   * service connects.
   */
  void refreshListView(final ListView listView) {
    if (listView != null) {
      PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
      ListView sv = null;

      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_audio41427));
      }
      else {
        if ((adapter = (PlaylistAdapter) getListAdapter()) != null) {
          adapter.setPlaylist(playlist);
        }
      }

      final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

      if (preferences != null) {
        final int index = preferences.getInt(PREF_LIST_INDEX, 0);
        final int top = preferences.getInt(PREF_LIST_TOP, 0);

        // The stored row and pixel offset are reapplied on every refresh, so a reload returns to
        // where the list was at the last pause or refresh.
        sv = getListView();
        sv.setSelectionFromTop(index, top);
      }

      if (pendingListRestore && (playlist != null) && (audioService != null)) {
        final boolean currentPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());

        // Autostarts when the service is idle, or when it is stopped and holds a different
        // playlist. A playlist already in the service is not restarted.
        if (audioService.isIdle()
            || (audioService.isStopped() && !currentPlaylistPlaying)) {
          playTrack(0);
        }

        // Cleared after one check whether or not a track started, but only once both a playlist
        // and a service exist.
        pendingListRestore = false;
      }
    }
  }

  /**
   * Any mode other than SHUFFLE shows the off icon; a null mode throws NullPointerException from
   * the switch.
   */
  void updateShuffleIndicator(final PlaylistMode playlistMode) {
    final ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);

    if (imageView != null) {
      switch (playlistMode) {
        case SHUFFLE:
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;

        case SEQUENTIAL:
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;

        default:
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }

  /**
   * Applies the mode to the screen's playlist and to the service's playlist, which may be a
   * different object, then redraws the indicator and stores the mode. Turning shuffle on
   * reshuffles the screen playlist, and the service's playlist too unless hasSameOrder reports it
   * already in the screen playlist's order.
   */
  private void setPlaylistMode(final PlaylistMode newPlaylistMode, final String toastMessage) {
    final Playlist p = playlist;
    final AudioService s = audioService;
    final Playlist audioPlaylist = (s != null) ? s.getPlaylist() : null;

    if (p != null) {
      p.setPlaylistMode(newPlaylistMode);

      if (newPlaylistMode == PlaylistMode.SHUFFLE) {
        p.shuffle();
      }
    }

    if (audioPlaylist != null) {
      audioPlaylist.setPlaylistMode(newPlaylistMode);

      if (newPlaylistMode == PlaylistMode.SHUFFLE) {
        if ((p == null) || !audioPlaylist.hasSameOrder(p)) {
          audioPlaylist.shuffle();
        }
      }
    }

    updateShuffleIndicator(newPlaylistMode);

    // Stored with commit, which writes synchronously, so getPlaylistMode calls that follow see the
    // new mode.
    final SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES,
        Context.MODE_PRIVATE);

    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();

      if (editor != null) {
        editor.putString(PREF_PLAYLIST_MODE, newPlaylistMode.name());
        editor.commit();
      }
    }

    // Menu callers pass null, so only the indicator tap shows a toast.
    if ((toastMessage != null) && (toastMessage.length() > 0)) {
      toast(toastMessage);
    }
  }

  void updateRepeatIndicator(final RepeatMode repeatMode) {
    final ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);

    if (imageView != null) {
      switch (repeatMode) {
        case OFF:
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;

        case ONE_TRACK:
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
          break;

        case ALL_TRACKS:
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
          break;

        default:
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }

  /**
   * Sets the repeat mode on the service itself and on the screen's playlist, either of which may
   * be absent, then redraws the indicator, stores the mode and optionally toasts.
   */
  private void setRepeatMode(final RepeatMode newRepeatMode, final String toastMessage) {
    final AudioService s = audioService;

    if (s != null) {
      s.setRepeatMode(newRepeatMode);
    }

    final Playlist p = playlist;

    if (p != null) {
      p.setRepeatMode(newRepeatMode);
    }

    updateRepeatIndicator(newRepeatMode);

    final SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES,
        Context.MODE_PRIVATE);

    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();

      if (editor != null) {
        editor.putString(PREF_REPEAT_MODE, newRepeatMode.name());
        editor.commit();
      }
    }

    if ((toastMessage != null) && (toastMessage.length() > 0)) {
      toast(toastMessage);
    }
  }

  /**
   * Reuses one Toast, so a new message replaces the text of the last one instead of queuing
   * another toast; null or empty messages show nothing.
   */
  private void toast(final String message) {
    if ((message != null) && (message.length() > 0)) {
      final Toast toast;

      if (statusToast == null) {
        statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if ((toast = statusToast) != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Exactly one of play and pause is visible: pause only when playing is true and the service
   * holds this screen's playlist, play otherwise. Both buttons are looked up once and cached.
   */
  void updatePlayPauseButtons(final boolean playing) {
    final boolean showPause = playing && isCurrentPlaylistPlaying();

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null) {
      if (showPause) {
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
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True only when the cache service is bound, uri is non-empty and a file exists at the cache
   * path the service reports for it.
   */
  final boolean isCached(final String uri) {
    return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
        && new File(audioCacheService.getPath(uri)).exists();
  }

  /**
   * Makes position current in the screen's playlist, hands that playlist to the service with
   * autoplay off, and sends a play intent carrying the track index. The item is read from the list
   * adapter, so the adapter must exist; if it returns no item, the index is still moved but the
   * service is not told.
   */
  void playTrack(final int position) {
    final Playlist p = playlist;

    if (p != null) {
      p.setCurrentIndex(position);
    }

    final AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);

    if (audioItem != null) {
      final AudioService s = audioService;

      if (s != null) {
        s.setPlaylist(playlist);
        s.setPlayerType(0);
        s.setAutoPlay(false);

        final Intent serviceIntent = new Intent(s.getPlayAction(), null, this, s.getClass());

        serviceIntent.putExtra(
            "com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
            position);
        startService(serviceIntent);
        // Dropping the cached title view makes the next updateSeekBar set the title from the
        // service's now-playing text.
        trackTitleView = null;

        // A service that is not bound yet is bound with the same intent; otherwise the seek bar is
        // refreshed at once.
        if (!isServiceBound) {
          isBinding = true;
          bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
          updateSeekBar();
        }
      }
    }
  }

  /**
   * Hands newPlaylist to the service while keeping the service's current track selected in it. If
   * the service holds a different playlist object that is not the same playlist, the service is
   * left untouched. Otherwise the old index is kept if it still points at the service's current
   * item, else the item is searched by identity and then by URI; an old index of -1 with the
   * current item at 5 in the new list gives index 5. The service's state is copied into the new
   * playlist before handing it over.
   */
  static void applyPlaylist(final Audio41427 activity, final Playlist newPlaylist) {
    final AudioService s = activity.audioService;

    if ((s != null) && (newPlaylist != null)) {
      final Playlist audioPlaylist = s.getPlaylist();

      if (audioPlaylist != null) {
        int newPosition = -1;

        Playlist.checkState();

        // When the service already holds the screen's own playlist object, no index is mapped and
        // only the state is copied.
        if (audioPlaylist != activity.playlist) {
          if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }

          newPosition = audioPlaylist.getCurrentIndex();

          // Locate the service's current item in the new playlist unless the old index still points at it.
          if ((newPosition == -1)
              || !AudioItem.isSame(audioPlaylist.getItem(newPosition), s.getCurrentItem())) {
            final AudioItem playQueueItem = s.getCurrentItem();

            if (playQueueItem != null) {
              newPosition = newPlaylist.indexOf(playQueueItem);

              if (newPosition == -1) {
                newPosition = newPlaylist.indexOfUri(playQueueItem.getUri());
              }
            }
            else {
              newPosition = -1;
            }
          }

          // A failed lookup leaves -1, which isValidIndex rejects, so the new playlist keeps its
          // own index.
          if (newPlaylist.isValidIndex(newPosition)) {
            newPlaylist.setCurrentIndex(newPosition);
          }
        }

        newPlaylist.setPlaybackState(s.getState());
      }

      s.setPlaylist(newPlaylist);
      s.setPlayerType(0);
    }
  }

  private void setTotalTime(final String totalTimeText) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }

    if (totalTimeView != null) {
      totalTimeView.setText(totalTimeText);
    }
  }

  /**
   * Maps the three RingtoneManager types to display names for toasts; any other value throws
   * IllegalArgumentException, and setRingtone only passes those three constants.
   */
  private String getRingtoneTypeName(final int ringtoneType) {
    String ringtoneTypeName;

    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        ringtoneTypeName = getString(R.string.ringtone);
        break;

      case RingtoneManager.TYPE_NOTIFICATION:
        ringtoneTypeName = getString(R.string.notification_sound);
        break;

      case RingtoneManager.TYPE_ALARM:
        ringtoneTypeName = getString(R.string.alarm_sound);
        break;

      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    return (ringtoneTypeName);
  }

  void setCurrentTime(final String currentTimeText) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }

    if (currentTimeView != null) {
      currentTimeView.setText(currentTimeText);
    }
  }

  /**
   * statusText is updated even when the title view cannot be found, so the saved bundle and the
   * receivers still see the latest title.
   */
  final void setTrackTitle(final String trackTitleText) {
    statusText = trackTitleText;

    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }

    if (trackTitleView != null) {
      trackTitleView.setText(trackTitleText);
    }
  }

  /**
   * Builds an empty playlist shell with the id, modes and owner, parks it in the manager's static
   * slot, and starts the manager's EXPAND action with the resource array ids for files, titles,
   * descriptions and types, asking it to save afterwards. Progress is shown until the
   * PLAYLIST_EXPANDED or ERROR broadcast hides it. If the builder returns null, a toast is shown
   * and the list is redrawn with the current playlist.
   */
  final void expandPlaylist() {
    final Intent svc = new Intent(
        "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio41427_PlaylistManager.class);
    // The same id string onCreate uses when building the playlist directly.
    final String dataPath = "Audio41427/playlist_352942_214224_41427";
    Playlist p = new PlaylistBuilder(this)
        .setId(dataPath)
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();

    if (p != null) {
      Audio41427_PlaylistManager.setPlaylist(p);
      svc.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio41427_track_files);
      svc.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio41427_track_titles);
      svc.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio41427_track_descriptions);
      svc.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio41427_track_types);
      svc.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
          PLAYLIST_FILENAME);
      svc.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
          true);
      startService(svc);
      showRefreshProgress();
    }
    else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshListView(getListView());
    }
  }

  /**
   * The stored preference wins, defaulting to OFF when unset, and an unknown stored name makes
   * valueOf throw IllegalArgumentException. valueOf never returns null, so the playlist and
   * service fallback is reached only when no preferences object is returned.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;
    final SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES,
        Context.MODE_PRIVATE);

    if (preferences != null) {
      repeatMode = RepeatMode.valueOf(preferences.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
    }

    if (repeatMode == null) {
      final Playlist p = playlist;
      final AudioService s = audioService;

      if (p != null) {
        repeatMode = p.getRepeatMode();
      }
      else if (s != null) {
        repeatMode = s.getRepeatMode();
      }
      else {
        repeatMode = RepeatMode.OFF;
      }
    }

    return (repeatMode);
  }

  /**
   * Same lookup for the shuffle mode, defaulting to SEQUENTIAL.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode playlistMode = null;
    final SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES,
        Context.MODE_PRIVATE);

    if (preferences != null) {
      playlistMode = PlaylistMode.valueOf(preferences.getString(PREF_PLAYLIST_MODE,
          PlaylistMode.SEQUENTIAL.name()));
    }

    if (playlistMode == null) {
      final Playlist p = playlist;
      final AudioService s = audioService;

      if (p != null) {
        playlistMode = p.getPlaylistMode();
      }
      else if (s != null) {
        playlistMode = s.getPlaylistMode();
      }
      else {
        playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }

    return (playlistMode);
  }

  /**
   * Stores the first visible row and its child's top offset in pixels, plus the playlist's
   * playback state and current index when a playlist exists. A list scrolled so row 12 sits 40 px
   * above the top stores 12 and -40, which setSelectionFromTop in refreshListView restores.
   */
  private void saveListPosition() {
    final ListView listView = getListView();
    final int visibleIndex = listView.getFirstVisiblePosition();
    final View top = listView.getChildAt(0);
    // An empty list has no child, so the offset defaults to 0.
    final int viewTop = (top != null) ? top.getTop() : 0;
    final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();

      if (editor != null) {
        editor.putInt(PREF_LIST_INDEX, visibleIndex);
        editor.putInt(PREF_LIST_TOP, viewTop);

        final Playlist p = playlist;

        if (p != null) {
          editor.putString(PREF_PLAYER_STATE, p.getPlaybackState().name());
          editor.putInt(PREF_CURRENT_TRACK, p.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  /**
   * True when the service holds the same playlist as this screen, whether or not audio is actually
   * playing.
   */
  final boolean isCurrentPlaylistPlaying() {
    final boolean isPlaylistPlaying;
    final AudioService s = audioService;
    final Playlist p = playlist;

    isPlaylistPlaying = (s != null) && (p != null) && p.isSamePlaylist(s.getPlaylist());

    return (isPlaylistPlaying);
  }

  /**
   * Also true when no TelephonyManager is available, so only a reported phone type of NONE blocks
   * ringtones.
   */
  private boolean hasPhoneService() {
    final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Share text prefers the service: its now-playing text wrapped in listening_to unless it is the
   * no-track placeholder, plus the current item's URI when downloadable. Without a service track
   * it uses the label of the screen playlist's current item, and when still empty it falls back to
   * listening_to with the app name.
   */
  private Intent buildShareIntent() {
    Intent shareIntent;
    String message = "";
    final AudioService s = audioService;

    if ((s != null) && s.hasTrack()) {
      final String trackTitle = s.getNowPlayingText();

      if ((trackTitle != null) && (trackTitle.length() > 0)) {
        if (!trackTitle.equals(getString(R.string.no_track))) {
          message = getString(R.string.listening_to, trackTitle);
        }
      }

      final AudioItem playQueueItem = s.getCurrentItem();

      if ((playQueueItem != null) && playQueueItem.isDownloadable()) {
        if (message.length() > 0) {
          message += " ";
        }

        message += playQueueItem.getUri();
      }
    }
    else {
      final Playlist p = playlist;

      if ((p != null) && (p.getCurrentIndex() != -1)) {
        message = formatTrackLabel(p.getCurrentItem());
      }
    }

    if (message.length() == 0) {
      message = getString(R.string.listening_to,
          ActionBarHelper.getAppName(this, themeId));
    }

    shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, message);

    return (shareIntent);
  }

  /**
   * Swaps the refresh item for a spinner when the menu exists; otherwise records the request for
   * onCreateOptionsMenu.
   */
  private void showRefreshProgress() {
    final MenuItem actionItem = refreshMenuItem;

    if (actionItem != null) {
      actionItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshPending = false;
    }
    else {
      refreshPending = true;
    }
  }

  /**
   * Restores the refresh item and drops any recorded request, whether or not the menu exists.
   */
  final void hideRefreshProgress() {
    final MenuItem actionItem = refreshMenuItem;

    if (actionItem != null) {
      actionItem.setActionView(null);
    }

    refreshPending = false;
  }

  /**
   * Looks the seek bar up afresh on each call and enables it only while the service holds this
   * screen's playlist. With a track loaded it sets the maximum to the duration, the progress and
   * time to the position (65000 ms reads 1:05, -1 reads 0:00) and the total time, and posts
   * progressRunnable one second later if playing. The title is filled from the service when the
   * title view was dropped.
   */
  final void updateSeekBar() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);

    if (seekBar != null) {
      final AudioService s = audioService;

      if ((s != null) && isCurrentPlaylistPlaying()) {
        seekBar.setEnabled(true);

        if (s.hasTrack()) {
          seekBar.setMax(s.getDuration());

          if (trackTitleView == null) {
            setTrackTitle(s.getNowPlayingText());
          }

          final int currentTime = s.getPosition();

          if (currentTime != -1) {
            seekBar.setProgress(currentTime);
            setCurrentTime(TimeFormatter.format(currentTime));
          }
          else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }

          final int totalTime = s.getDuration();

          if (totalTime != -1) {
            setTotalTime(TimeFormatter.format(totalTime));
          }
          else {
            setTotalTime("0:00");
          }

          if (s.isPlaying()) {
            seekBar.postDelayed(progressRunnable, 1000);
          }
        }
        else {
          seekBar.setProgress(0);
        }

        // A new listener replaces the previous one on each call, and the buttons then follow the
        // service's actual playing state.
        seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
        updatePlayPauseButtons(s.isPlaying());
      }
      else {
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * The playlist is placed in the manager's static slot before the SAVE intent starts, because the
   * intent itself carries only the file name.
   */
  final void savePlaylist() {
    final Intent serviceIntent = new Intent(
        "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.action.SAVE", null, this,
        Audio41427_PlaylistManager.class);

    serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
        PLAYLIST_FILENAME);
    Audio41427_PlaylistManager.setPlaylist(playlist);
    startService(serviceIntent);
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
   * Routes control taps by view id. Play hands the screen's playlist to the service and asks it to
   * play that playlist's current index. Previous and next go to the service when it holds this
   * playlist; otherwise only the screen playlist's index moves and the list redraws, with no
   * playback.
   */
  @Override
  public void onClick(View v) {
    if (v != null) {
      final int viewId = v.getId();

      if (viewId == R.id.play) {
        final AudioService s = audioService;

        if (s != null) {
          s.setPlaylist(playlist);
          s.setPlayerType(0);

          final Intent serviceIntent = new Intent(s.getPlayAction(), null, this, s.getClass());
          // Without a playlist the index sent is 0.
          final int currentTrack = (playlist != null) ? playlist
              .getCurrentIndex()
              : 0;

          serviceIntent.putExtra(
              "com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
              currentTrack);
          serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
          startService(serviceIntent);
          Analytics.trackEvent("Audio", "Play", "Audio41427");
        }
      }
      else if (viewId == R.id.pause) {
        final AudioService s = audioService;

        if (s != null) {
          startService(new Intent(s.getPauseAction(), null, this, s.getClass()));
        }
      }
      else if (viewId == R.id.stop) {
        final AudioService s = audioService;

        if (s != null) {
          startService(new Intent(s.getStopAction(), null, this, s.getClass()));
        }
      }
      else if (viewId == R.id.prev) {
        final AudioService s = audioService;

        if (isCurrentPlaylistPlaying()) {
          // The service is non-null here, since isCurrentPlaylistPlaying requires it.
          startService(new Intent(s.getPreviousAction(), null, this, s.getClass()));
        }
        else {
          final Playlist p = playlist;

          if (p != null) {
            p.previous();

            final BaseAdapter adapter = (BaseAdapter) getListAdapter();

            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (viewId == R.id.next) {
        final AudioService s = audioService;

        if (isCurrentPlaylistPlaying()) {
          startService(new Intent(s.getNextAction(), null, this, s.getClass()));
        }
        else {
          final Playlist p = playlist;

          if (p != null) {
            p.moveToNext(AdvanceReason.MANUAL);

            final BaseAdapter adapter = (BaseAdapter) getListAdapter();

            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (viewId == R.id.indicator_shuffle_box) {
        // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (viewId == R.id.indicator_repeat_box) {
        final RepeatMode repeatMode = getRepeatMode();

        // Each tap moves OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the
        // new mode.
        switch (repeatMode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;

          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;

          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;

          default:
            break;
        }
      }
    }
  }

  /**
   * The menu item id is the adapter position given in onCreateContextMenu and the group id picks
   * the action; listOffset turns the id into a playlist index. An id of -1 and any unknown group
   * go to the superclass, the latter returning its result directly; every other group counts as
   * handled, even when it did nothing.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean itemSelected;
    final int itemId = item.getItemId();

    if (itemId != -1) {
      final int position = itemId + listOffset;
      final int groupId = item.getGroupId();
      final Playlist p = playlist;

      switch (groupId) {
        case 1: // ringtone
          // The enabling flags are checked again here, not only when the menu is built.
          if (ringtoneEnabled) {
            setRingtone(position, RingtoneManager.TYPE_RINGTONE);
          }

          break;

        case 2: // notification
          if (notificationEnabled) {
            setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
          }

          break;

        case 3: // alarm
          if (alarmEnabled) {
            setRingtone(position, RingtoneManager.TYPE_ALARM);
          }

          break;

        case 4:
          if (shareEnabled) {
            Intent shareIntent = null;

            if (p != null) {
              final AudioItem audioItem = p.getItem(position);

              if (audioItem != null) {
                String message = formatTrackLabel(audioItem);

                if (message.length() == 0) {
                  message = getString(R.string.listening_to,
                      ActionBarHelper.getAppName(this, themeId));
                }

                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
              }
              else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            }
            else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }

          break;

        case 6:
          if (p != null) {
            final AudioItem ai = p.getItem(position);

            if (ai != null) {
              ai.getType().isLiveStream();

              // Opening dialog 3 shows the progress dialog, and onPrepareDialog then starts the
              // task that fetches info for this item.
              pendingTrackItem = ai;
              showDialog(3);
            }
          }

          break;

        case 11: // autoplay
          if (p != null) {
            final AudioItem audioItem = p.getItem(position);

            // Only downloadable, non-live items are fetched; a bound cache service is called
            // directly, otherwise a DOWNLOAD intent is sent with AUTOPLAY true. Group 12 below
            // differs only in passing false.
            if ((audioItem != null) && audioItem.isDownloadable()) {
              if (!audioItem.getType().isLiveStream()) {
                final AudioCacheService cacheService = audioCacheService;

                if (cacheService != null) {
                  cacheService.download(audioItem.getUri(), false, true);
                }
                else {
                  final Intent svc = new Intent(
                      "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);

                  svc.putExtra(
                      "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
                  svc.putExtra(
                      "com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
                  startService(svc);
                }

                Analytics.trackEvent("Audio", "Play", "Audio41427");
              }
            }
          }

          break;

        case 12: // cache
          if (p != null) {
            final AudioItem audioItem = p.getItem(position);

            if ((audioItem != null) && audioItem.isDownloadable()) {
              if (!audioItem.getType().isLiveStream()) {
                final AudioCacheService cacheService = audioCacheService;

                if (cacheService != null) {
                  cacheService.download(audioItem.getUri(), false, false);
                }
                else {
                  final Intent svc = new Intent(
                      "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);

                  svc.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                      audioItem.getUri());
                  svc.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
                  startService(svc);
                }
              }
            }
          }

          break;

        case 13:
          // Cancelling needs the bound cache service; unlike download and delete, there is no
          // intent fallback.
          if ((p != null) && (audioCacheService != null)) {
            final AudioItem audioItem = p.getItem(position);

            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }

          break;

        case 14:
          // Groups 14 and 15 both play the chosen track and log the same event.
          playTrack(position);
          Analytics.trackEvent("Audio", "Play", "Audio41427");
          break;

        case 15:
          playTrack(position);
          Analytics.trackEvent("Audio", "Play", "Audio41427");
          break;

        case 16: // pause
        {
          final AudioService s = audioService;

          // Pause and stop act only when the chosen row is the current track of the playlist the
          // service holds.
          if ((s != null) && (p != null)
              && p.isSamePlaylist(s.getPlaylist())
              && p.isCurrentIndex(position)) {
            s.setPlayerType(0);
            s.setAutoPlay(false);
            startService(new Intent(s.getPauseAction(), null, this, s.getClass()));
          }
        }

          break;

        case 17: // stop
        {
          final AudioService s = audioService;

          if ((s != null) && (p != null)
              && p.isSamePlaylist(s.getPlaylist())
              && p.isCurrentIndex(position)) {
            s.setPlayerType(0);
            s.setAutoPlay(false);
            startService(new Intent(s.getStopAction(), null, this, s.getClass()));
          }
        }

          break;

        case 18:
        {
          final AudioService s = audioService;

          if ((s != null) && (p != null)) {
            boolean refreshListView = false;

            // Resets the stored progress of the chosen track to 0; for the service's current track
            // the service's start position is also set to 0. Rows are redrawn only when something
            // was reset.
            if (p.isSamePlaylist(s.getPlaylist()) && p.isCurrentIndex(position)) {
              s.setPlayerType(0);
              s.setAutoPlay(false);
              s.setStartPosition(0);

              if (audioCacheService != null) {
                audioCacheService.setProgress(p.getUri(position), 0);
              }

              refreshListView = true;
            }
            else if (audioCacheService != null) {
              audioCacheService.setProgress(p.getUri(position), 0);
              refreshListView = true;
            }

            if (refreshListView) {
              final BaseAdapter adapter = (BaseAdapter) getListAdapter();

              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
        }

          break;

        case 19: // clear
          if (p != null) {
            final AudioItem selAudioItem = p.getItem(position);

            if (selAudioItem != null) {
              // Deleting goes through the bound cache service or, when it is unbound, through a
              // DELETE intent with the item's URI.
              if (audioCacheService != null) {
                audioCacheService.deleteCachedFile(selAudioItem.getUri());
              }
              else {
                final Intent svc = new Intent(
                    "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);

                svc.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                    selAudioItem.getUri());
                startService(svc);
              }
            }
          }

          break;

        default:
          return (super.onContextItemSelected(item));
      }

      itemSelected = true;
    }
    else {
      itemSelected = super.onContextItemSelected(item);
    }

    return (itemSelected);
  }

  /**
   * Sets up views, listeners, the action bar and the context menu, restores saved dialog and title
   * state, then obtains the playlist. If the manager is not already loading, an expandable
   * playlist is loaded from its saved file and any other is built straight from the resource
   * arrays; if it is loading, no second request starts and only the refresh state is restored.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

    if (viewStub != null) {
      viewStub.setLayoutResource(R.layout.music_controls);
      // With -1, which is View.NO_ID, the inflated layout keeps its own root id instead of taking
      // one from the stub.
      viewStub.setInflatedId(-1);

      final View view = viewStub.inflate();

      if (view != null) {
        final TextView textView = (TextView) view.findViewById(R.id.track_title);

        if (textView != null) {
          try {
            // If parsing throws, the title keeps the layout's colour.
            textView.setTextColor(ColorParser.parse("#bebebe"));
          }
          catch (IllegalArgumentException e) {
            // Ignore.
          }
        }
      }
      else {
        viewStub.setVisibility(View.GONE);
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

    final ImageButton positionButton = (ImageButton) findViewById(R.id.prev);

    if (positionButton != null) {
      positionButton.setOnClickListener(this);
    }

    ImageButton nextButton = (ImageButton) findViewById(R.id.next);

    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }

    final View shuffleBox = findViewById(R.id.indicator_shuffle_box);

    if (shuffleBox != null) {
      shuffleBox.setOnClickListener(this);
    }

    final View repeatBox = findViewById(R.id.indicator_repeat_box);

    if (repeatBox != null) {
      repeatBox.setOnClickListener(this);
    }

    Analytics.init((Context) this);

    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId((Context) this);
    }

    final ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }

    final ListView listView = getListView();

    // Long-pressing a row opens onCreateContextMenu.
    registerForContextMenu(listView);
    backgroundImage = (ImageView) findViewById(R.id.background_image);

    if (backgroundImage != null) {
      ImageLoader.loadImage(backgroundImage, getResources(),
          R.drawable.audio41427_background_image);
    }

    boolean restoringTrackInfo = false;

    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      // Track info counts as being restored when either the info dialog was open or a fetch was
      // under way.
      restoringTrackInfo = (pendingTrackItem != null) || showingTrackInfo;

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");

      if (statusText != null) {
        // The saved title is shown at once, before the service connects.
        setTrackTitle(statusText);
      }

      refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    pendingListRestore = false;

    // A running manager load is not restarted; its broadcast still reaches the receiver registered
    // in onStart.
    if (!Audio41427_PlaylistManager.isLoading(this)) {
      final int typesArrayId = R.array.Audio41427_track_types;
      final int namesArrayId = R.array.Audio41427_track_files;

      playlistExpandable = Playlist.isExpandable(this, typesArrayId,
          namesArrayId);

      if (playlistExpandable) {
        needRefreshAction = true;

        // While track info is being restored, the load passes a maximum age of 0 instead of one
        // day.
        final long maxAge = (showingTrackInfo || restoringTrackInfo) ? 0 : ONE_DAY_MILLIS;

        loadPlaylist(maxAge);
      }
      else {
        final String dataPath = "Audio41427/playlist_352942_214224_41427";

        playlist = new PlaylistBuilder(this)
            .setId(dataPath)
            .setTracks(this, R.array.Audio41427_track_files,
                R.array.Audio41427_track_titles,
                R.array.Audio41427_track_descriptions,
                R.array.Audio41427_track_types)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();

        refreshListView(listView);
      }
    }
    else {
      // After recreation these values already came from the bundle, so they are recomputed only on
      // a fresh start.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
            R.array.Audio41427_track_types, R.array.Audio41427_track_files);
        needRefreshAction = playlistExpandable;
      }

      if (Audio41427_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // Hardware volume keys adjust the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    ActivityTracker.onCreate(this);
    ServiceHelper.init(this);

    final Display currentDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();

    if (currentDisplay != null) {
      rotation = currentDisplay.getRotation();
    }
  }

  /**
   * Adds entries for the long-pressed row: track info when the item exists, ringtone when enabled
   * and the device has phone service, and notification, alarm and share when enabled. Each entry's
   * id is the adapter position and its group selects the action in onContextItemSelected.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    final int position = info.position + listOffset;
    final Playlist p = playlist;

    if ((p != null) && p.isValidIndex(position)) {
      final AudioItem audioItem = p.getItem(position);

      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (audioItem != null) {
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }

      if (ringtoneEnabled && hasPhoneService()) {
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
   * Dialog 0 is the about dialog, 2 the track info view and 3 an indeterminate progress dialog
   * with its own cancel listener. trackInfoView is kept so onPrepareDialog and onSaveInstanceState
   * can reach its fields.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
      case 0:
        dialog = AboutDialogs.createAboutDialog(this);
        break;

      case 2: // track info
        trackInfoView = LayoutInflater.from(this).inflate(
            R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok,
                new ClearFlagOnClickListener(this))
            .setOnCancelListener(new ClearFlagOnCancelListener(this)).create();
        break;

      case 3: // progress
        dialog = new ProgressDialog(this);
        final ProgressDialog progress = (ProgressDialog) dialog;

        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
        break;

      default:
        dialog = super.onCreateDialog(id);
        break;
    }

    return (dialog);
  }

  /**
   * The share provider gets an intent built now, so its text reflects the track at menu creation.
   * The refresh item is kept only when needRefreshAction is set, and a progress request recorded
   * before the menu existed is shown now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater inflater = getSupportMenuInflater();

    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareActionEnabled) {
      final MenuItem item = menu.findItem(R.id.share);

      if (item != null) {
        final ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();

        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(buildShareIntent());
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    ActionBarHelper.addMenuItems(inflater, menu);

    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);

      if (refreshPending) {
        showRefreshProgress();
      }
    }
    else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return (super.onCreateOptionsMenu(menu));
  }

  /**
   * Stops the ticker, cancels a running track info task with interruption, drops the service and
   * pending item references, and clears the background image's drawables so the view no longer
   * holds them.
   */
  @Override
  protected void onDestroy() {
    seekTicker.stop();
    ActivityTracker.onDestroy(this);
    super.onDestroy();

    final AudioService s = audioService;

    final TrackInfoTask2 task = trackInfoTask;

    if (task != null) {
      task.cancel(true);
      trackInfoTask = null;
    }

    pendingTrackItem = null;

    audioService = null;

    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * A row tap plays that track; negative playlist positions are ignored.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    final int playlistPosition = position + listOffset;

    if (playlistPosition >= 0) {
      playTrack(playlistPosition);
      Analytics.trackEvent("Audio", "Play", "Audio41427");
    }

    super.onListItemClick(l, v, position, id);
  }

  /**
   * Stop, refresh, share and goto_current_track are handled here. The shuffle items set the mode
   * but report not handled, and the repeat items report handled only when a playlist exists;
   * unhandled items go on to ActionBarHelper and then the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean itemHandled;

    switch (item.getItemId()) {
      case R.id.stop:
        final AudioService s = audioService;

        if (s != null) {
          startService(new Intent(s.getStopAction(), null, this, s.getClass()));
        }

        itemHandled = true;
        break;

      case R.id.refresh:
        // The position is saved first, so the refreshListView after expansion returns to the same
        // rows.
        saveListPosition();
        expandPlaylist();
        itemHandled = true;
        Analytics.trackEvent("Audio", "Refresh", "Audio41427");
        Analytics.logEvent("Audio", "Refresh", null);
        break;

      case R.id.share:
        startActivity(buildShareIntent());
        itemHandled = true;
        break;

      case R.id.shuffle_mode_on:
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        itemHandled = false;
        break;

      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        itemHandled = false;
        break;

      case R.id.repeat_mode_off:

        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          itemHandled = true;
        }
        else {
          itemHandled = false;
        }

        break;

      case R.id.repeat_mode_single:

        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          itemHandled = true;
        }
        else {
          itemHandled = false;
        }

        break;

      case R.id.repeat_mode_all:

        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          itemHandled = true;
        }
        else {
          itemHandled = false;
        }

        break;

      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        itemHandled = true;
        break;

      default:
        itemHandled = false;
      break;
    }

    return (itemHandled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
  }

  /**
   * Saves the list position and playback state on every pause.
   */
  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();
    saveListPosition();
    isRetainingInstance = false;
  }

  /**
   * For dialog 2, fills the track info view: the title always, with a placeholder when empty, and
   * artist, album, year, Shoutcast and description each with its heading and divider hidden when
   * empty. For dialog 3, starts the task that reads info for pendingTrackItem: assets through a
   * file descriptor under the playlist folder, other files by URI, and live streams through
   * UrlInfoTask. Dialog 0 gets its analytics notice updated.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == 2) { // track info
      final View theView;

      if (showingTrackInfo && ((theView = trackInfoView) != null)) {
        TextView titleText = (TextView) theView.findViewById(R.id.title_text);

        if (titleText != null) {
          if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
            titleText.setText(getString(R.string.track_has_no_title));
          }
          else {
            titleText.setText(trackInfoTitle);
          }
        }

        View artistHeading = theView
            .findViewById(R.id.artist_heading);
        View artistLine = theView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) theView.findViewById(R.id.artist_text);

        if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }

          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }

          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }

          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }

          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }

        View albumHeading = theView
            .findViewById(R.id.album_heading);
        View albumLine = theView.findViewById(R.id.album_line);
        TextView albumText = (TextView) theView.findViewById(R.id.album_text);

        if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }

          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }

          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }

          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }

          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }

        View yearHeading = theView.findViewById(R.id.year_heading);
        View yearLine = theView.findViewById(R.id.year_line);
        TextView yearText = (TextView) theView.findViewById(R.id.year_text);

        if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }

          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }

          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }

          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }

          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }

        View shoutcastHeading = theView
            .findViewById(R.id.shoutcast_heading);
        View shoutcastLine = theView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) theView
            .findViewById(R.id.shoutcast_text);

        if ((trackInfoShoutcast == null)
            || (trackInfoShoutcast.length() <= 0)) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }

          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }

          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }

          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }

          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }

        View descriptionHeading = theView
            .findViewById(R.id.description_heading);
        View descriptionLine = theView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) theView
            .findViewById(R.id.description_text);

        if ((trackInfoDescription == null)
            || (trackInfoDescription.length() <= 0)) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }

          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }

          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
        else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }

          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }

          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);

            ScrollView scrollView = (ScrollView) theView
                .findViewById(R.id.scrollview);

            if (scrollView != null) {
              // Posting delays the scroll until the dialog has been laid out; this only happens
              // when a description is shown.
              scrollView.post(new ScrollToSavedPositionRunnable41427(this,
                  scrollView));
            }
          }
        }
      }
    }
    else if (id == 3) { // progress
      final AudioItem newPendingItem = pendingTrackItem;

      if (newPendingItem != null) {
        String assetFileName = null;

        if (!newPendingItem.getType().isLiveStream()) {
          pendingTrackItem = newPendingItem;

          TrackInfoCallback41427 callback =
              new TrackInfoCallback41427(
              this, newPendingItem);

          if (newPendingItem.isAsset()) {
            AssetInfoTask newTask = new AssetInfoTask(callback);

            trackInfoTask = newTask;

            try {
              assetFileName = newPendingItem.getUri();

              // A missing playlist is turned into an IOException so it takes the same error path
              // as a missing asset.
              if (playlist == null)
                  throw new IOException("Playlist not loaded");
              String dirName = playlist.getFolder();

              // The asset path is folder/uri, or just the uri when the folder is null or empty;
              // folder audio and uri 01.mp3 give audio/01.mp3.
              if ((dirName != null) && !"".equals(dirName)) {
                assetFileName = dirName + "/" + assetFileName;
              }

              AssetFileDescriptor afd = getAssets().openFd(assetFileName);

              newTask.execute(afd);
            }
            catch (IOException e) {
              e.printStackTrace();
              // Clearing the task and pending item keeps a later restore from fetching again, and
              // the error runnable is posted to run after this method returns.
              trackInfoTask = null;
              pendingTrackItem = null;

              if (handler != null) {
                handler.post(new TrackInfoErrorTask41427(this,
                    newPendingItem));
              }
            }
          }
          else {
            FileInfoTask newTask = new FileInfoTask(callback);

            trackInfoTask = newTask;
            newTask.execute(new String[] { newPendingItem.getUri() });
          }
        }
        else {
          pendingTrackItem = newPendingItem;

          MetadataCallback callback = new MetadataCallback(this,
              newPendingItem);
          UrlInfoTask newTask = new UrlInfoTask(callback);

          trackInfoTask = newTask;
          newTask.execute(new String[] { newPendingItem.getUri() });
        }
      }
      else {
        // Without a pending item, the failure runnable is posted and the error is logged.
        if (handler != null) {
          handler.post(new TrackInfoFailureTask41427(this));
        }

        Analytics.logEvent("Audio", "Show Track Info",
            "Error (AudioItem null)");
      }
    }
    else if (id == 0) {
      AboutDialogs.updateAnalyticsNotice(dialog);
    }
  }

  /**
   * Checks the submenu items that match the stored shuffle and repeat modes each time the menu is
   * shown, defaulting to repeat off.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item;

    if ((item = menu.findItem(R.id.shuffle_mode)) != null) {
      SubMenu submenu;

      if ((submenu = item.getSubMenu()) != null) {
        final PlaylistMode playlistMode = getPlaylistMode();
        int menuId = (playlistMode == PlaylistMode.SEQUENTIAL)
            ? R.id.shuffle_mode_off
            : R.id.shuffle_mode_on;
        MenuItem subItem = submenu.findItem(menuId);

        if (subItem != null) {
          subItem.setChecked(true);
        }
      }
    }

    if ((item = menu.findItem(R.id.repeat_mode)) != null) {
      SubMenu submenu;

      if ((submenu = item.getSubMenu()) != null) {
        final RepeatMode repeatMode = getRepeatMode();
        int menuId = R.id.repeat_mode_off;

        switch (repeatMode) {
          case OFF:
            menuId = R.id.repeat_mode_off;
            break;

          case ONE_TRACK:
            menuId = R.id.repeat_mode_single;
            break;

          case ALL_TRACKS:
            menuId = R.id.repeat_mode_all;
            break;

          default:
            menuId = R.id.repeat_mode_off;
          break;
        }

        MenuItem subItem = submenu.findItem(menuId);

        if (subItem != null) {
          subItem.setChecked(true);
        }
      }
    }

    return (super.onPrepareOptionsMenu(menu));
  }

  /**
   * For expandable playlists, re-reads the manager's stored status: EXPANDED expands again and
   * SAVED reloads the saved file with the one-day limit, while any other status leaves the
   * playlist as it is.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    if (playlistExpandable) {
      ActivityTracker.onRestart();

      final PlaylistStatus pmStatus = Audio41427_PlaylistManager.readStatus(this);

      if (pmStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (pmStatus == PlaylistStatus.SAVED) {
        loadPlaylist(ONE_DAY_MILLIS);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    this.listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The bundle's list state is applied once and dropped, so later resumes keep the current
    // scroll.
    if (this.listState != null) {
      getListView().onRestoreInstanceState(listState);
      this.listState = null;
    }

    ActivityTracker.onResume(this);
  }

  /**
   * Marks that the activity is being kept across a configuration change; onPause clears the mark.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    isRetainingInstance = true;
    return (super.onRetainNonConfigurationInstance());
  }

  /**
   * Keys written here must match those onCreate and onRestoreInstanceState read. The info dialog's
   * scroll offset is saved only while the dialog is showing; otherwise onCreate reads it back as
   * 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);

    if (pendingTrackItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    final View theView;

    if (showingTrackInfo && ((theView = trackInfoView) != null)) {
      final View scrollView = theView.findViewById(R.id.scrollview);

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
    outState.putBoolean("StartProgressWhenActionReady", refreshPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Binds the audio service unless a bind is done or pending, registers each receiver not already
   * registered, then refreshes the seek bar.
   */
  @Override
  protected void onStart() {
    super.onStart();

    ActivityTracker.onStart(this);

    ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeId);

    playerType = PodcastPreferences.getPlayerType(this);

    if (!isServiceBound && !isBinding) {
      isBinding = true;

      final Intent serviceIntent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START",
          null, this, AudioService.class);

      serviceIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
      bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      final IntentFilter serviceFilter = new IntentFilter(
          "com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");

      serviceFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
      serviceFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
      serviceFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
      serviceFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
      serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio41427$AudioServiceReceiver(this);

      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, serviceFilter);
      }
    }

    if (setRingtoneReceiver == null) {
      final IntentFilter ringtoneFilter = new IntentFilter(
          "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");

      ringtoneFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio41427$SetRingtoneReceiver(this);

      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, ringtoneFilter);
      }
    }

    if (playlistManagerReceiver == null) {
      final IntentFilter playlistFilter = new IntentFilter(
          "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.PLAYLIST_LOADED");

      playlistFilter.addAction(
          "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction(
          "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction(
          "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction(
          "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio41427$PlaylistManagerReceiver(this);

      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, playlistFilter);
      }
    }

    // On a first start audioService is still null, so this only disables the seek bar until the
    // connection fills the service in.
    updateSeekBar();
    Analytics.activityStart(this, "Audio");
  }

  /**
   * Saves an expandable playlist unless the manager is already saving, cancels the load task,
   * unbinds, unregisters all three receivers, drops cached views and hides the refresh progress.
   */
  @Override
  protected void onStop() {
    super.onStop();

    if (playlistExpandable && !Audio41427_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }

    final CacheSyncTask2 lt = loadTask;

    if (lt != null) {
      lt.cancel(true);
      loadTask = null;
    }

    // Unbinds whenever a bind was started, even one still pending, and resets both flags for the
    // next onStart.
    if (isServiceBound || isBinding) {
      unbindService(serviceConnection);
      isServiceBound = false;
      isBinding = false;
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

    // The cached views are dropped so they are looked up again after a restart.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityTracker.onStop(this);
    Analytics.activityStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    final AudioService s = audioService;
  }

  /**
   * "m:ss" text of a time in ms, for the current time label.
   */
  static String formatTime(final int millis) {
    return TimeFormatter.format(millis);
  }

  /**
   * Static entry point that sets the current time label on the given activity.
   */
  static void updateCurrentTime(final Audio41427 activity, final String currentTimeText) {
    activity.setCurrentTime(currentTimeText);
  }

  /**
   * Forget the task that gets the track info (first step of every track info result).
   */
  static void resetTrackInfo(final Audio41427 activity) {
    activity.trackInfoTask = null;
  }

  /**
   * A new track info dialog opens scrolled to the top.
   */
  static void prepareTrackInfo(final Audio41427 activity) {
    activity.trackInfoScrollY = 0;
  }

  /**
   * Forget the item whose track info was requested, so a restore does not fetch it again.
   */
  static void refreshTrackInfo(final Audio41427 activity) {
    activity.pendingTrackItem = null;
  }

  /**
   * Called with no activity at hand, so there is no state to update here.
   */
  static void refreshPlaybackState() {
  }

  /**
   * The service was found paused when it connected: blink the current time, as the Paused
   * broadcast does.
   */
  static void showPausedState(final Audio41427 activity) {
    if (activity.seekTicker != null) {
      activity.seekTicker.start();
    }
  }

  /**
   * The position (ms) where the service starts the track it is handed on connecting. No position
   * is kept for this screen, so tracks start at the beginning.
   */
  static int getListPosition() {
    return 0;
  }

  /**
   * Refresh the list now that the service is connected; this may autostart track 0 while a
   * restore is pending.
   */
  static void restoreListState(final Audio41427 activity) {
    activity.refreshListView(activity.getListView());
  }

  /**
   * Clears pendingListRestore, so the next refreshListView does not autostart track 0.
   */
  static void restoreTrackList(final Audio41427 activity) {
    activity.pendingListRestore = false;
  }

  /**
   * Last step of connecting to the service: show the stored shuffle and repeat modes.
   */
  static void onServiceReady(final Audio41427 activity) {
    activity.updateShuffleIndicator(activity.getPlaylistMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  /**
   * The cache service went away: forget it.
   */
  static void clearCacheState(final Audio41427 activity) {
    activity.audioCacheService = null;
  }
}
