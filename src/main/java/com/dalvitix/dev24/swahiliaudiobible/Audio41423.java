/*
 * Shows one playlist of audio tracks as a list with play, pause, stop, previous, next, shuffle and
 * repeat controls, and drives playback by sending intents to a bound AudioService instead of
 * playing audio itself. The list either comes straight from bundled resource arrays or, when
 * Playlist.isExpandable says so, from Audio41423_PlaylistManager, which loads a saved JSON copy or
 * expands the list and answers through broadcasts handled by PlaylistManagerReceiver. onStart
 * binds the playback service and registers three receivers and onStop undoes this, so most
 * handlers check audioService and playlist for null before using them. Shuffle and repeat choices
 * live in shared preferences and are pushed into both this screen's playlist and the service's
 * playlist. Track-info fields, list scroll position and the refresh spinner request survive
 * recreation through the saved-instance bundle and activity preferences.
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
 * Acts as the click listener for every music control button. Context menu items encode the row
 * position as their item id and the action as their group id, which onContextItemSelected decodes.
 */
public class Audio41423 extends SherlockListActivity implements View.OnClickListener {
   /**
    * One file name is given to the playlist manager by savePlaylist, expandPlaylist and
    * loadPlaylist, so saving, expanding and loading all work on the same saved copy.
    */
   private static final String SAVED_PLAYLIST_FILENAME = "Audio41423_playlist.json";
   /**
    * Maximum age of the saved playlist accepted by loadPlaylist: 86400000 ms is 24 × 60 × 60 ×
    * 1000, one day. onCreate passes 0 instead while track info is showing or pending.
    */
   private static final long REFRESH_INTERVAL_MILLISECS = 86400000;
   
   /**
    * Dialog ids used by showDialog, onCreateDialog and onPrepareDialog; URL_INFO is the
    * indeterminate progress dialog during which the track-info fetch is started.
    */
   private static final int AUDIO_DIALOG_ABOUT = 0;
   private static final int AUDIO_DIALOG_TRACK_INFO = 2;
   private static final int AUDIO_DIALOG_URL_INFO = 3;
   
   /**
    * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId, and it then
    * selects the action bar theme and the app name used in share text.
    */
   int screenId = -1;
   
   private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

   /**
    * Context menu group ids; onContextItemSelected switches on the group id, while the item id
    * carries the row position.
    */
   private static final int MNU_SET_AS_RINGTONE_ID = 1;
   private static final int MNU_SET_AS_NOTIFICATION_SOUND_ID = 2;
   private static final int MNU_SET_AS_ALARM_SOUND_ID = 3;
   private static final int MNU_SHARE_ID = 4;
   private static final int MNU_GET_TRACK_INFO_ID = 6;
   private static final int MNU_DOWNLOAD_AND_PLAY_ID = 11;
   private static final int MNU_DOWNLOAD_ID = 12;
   private static final int MNU_DELETE_DOWNLOAD_ID = 13;
   private static final int MNU_PLAY_ID = 14;
   private static final int MNU_PLAY_DOWNLOAD_ID = 15;
   private static final int MNU_PAUSE_ID = 16;
   private static final int MNU_STOP_ID = 17;
   private static final int MNU_REMOVE_ID = 18;
   private static final int MNU_DELETE_CACHED_FILE_ID = 19;

   /**
    * Added to a list position to get the playlist index; no method here assigns it, so row
    * positions and track indexes coincide at 0 offset.
    */
   private int listOffset = 0;

   /**
    * Shared-preferences file for the shuffle and repeat choices, stored as enum names; separate
    * from the getPreferences file that holds the list position.
    */
   private static final String SAVED_AUDIO_ACTIVITY_DATA = "com.dalvitix.dev24.swahiliaudiobible.AudioActivity";
   private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
   private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

   /**
    * Scroll state restored in onRestoreInstanceState and applied once in onResume, then cleared so
    * later resumes keep the user's current scroll.
    */
   private Parcelable listState;
   /**
    * The refresh action item, or null before the options menu is built or when the refresh action
    * was removed; the spinner is shown by swapping its action view.
    */
   private MenuItem refreshItem;
   /**
    * Records a spinner request made while refreshItem was still null, so onCreateOptionsMenu can
    * start the spinner once the item exists.
    */
   private boolean startProgressWhenActionReady;
   /**
    * Set for expandable playlists; it keeps the refresh item in the options menu and is saved
    * across recreation.
    */
   private boolean needRefreshAction;
   /**
    * True while the track-info dialog is meant to be visible; onCreate uses it to force a fresh
    * playlist load and onPrepareDialog to fill the dialog.
    */
   boolean showingTrackInfo;
   /**
    * Set from Playlist.isExpandable; decides whether the playlist manager is used on create,
    * restart and stop.
    */
   private boolean playlistIsExpandable;
   /**
    * When set, updateListAdapter starts track 0 if the service is idle or stopped on another
    * playlist, then clears it.
    */
   boolean startPlayingOnLoad;
   private boolean retainingInstance;
   private static boolean sDefaultFlag = true;
   
   // Flag to check whether we can show the menu items
   private boolean canSetRingtone = false;
   private boolean canSetNotificationSound = false;
   private boolean canSetAlarmSound = false;
   
   /**
    * canShareTrack gates the per-row Share context item; canShare keeps the ShareActionProvider
    * item in the options menu instead of removing it.
    */
   private boolean canShareTrack = true;
   private boolean canShare = true;
   
   boolean playbackFlag = false;
   
   private PlayerType playMode = PlayerType.STREAM;
   private int displayRotation = -1;
   
   /**
    * The list this screen shows and controls; it is replaced wholesale when the manager reports
    * LOADED or EXPANDED and can be null until then.
    */
   Playlist playlist;
   AsyncLoadTask pendingTask;
   /**
    * Non-null exactly while registered: onStart creates and registers it, onStop unregisters it
    * and sets it back to null.
    */
   private PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * Cancelled and dropped in onStop.
    */
   private CacheRefreshTask41423 backgroundTask;
   
   /**
    * Inflated once per created track-info dialog in onCreateDialog; onPrepareDialog fills it and
    * onSaveInstanceState reads its scroll offset.
    */
   private View trackInfoView;
   /**
    * Looked up lazily by setCurrentTimeText; package-private because the receivers and the blink
    * task also reach it.
    */
   TextView timeCurrentView;
   private TextView timeTotalView;
   private TextView trackTitleView;
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * One Toast reused by showToast, so each new message replaces the text of the same toast.
    */
   private Toast toast = null;
   SeekBar seekBar;
   /**
    * Last text passed to setTrackTitle; saved in the bundle and compared with the no_track string
    * to decide whether a stopped title should be blanked.
    */
   String statusText;

   /**
    * Null until the service connection supplies it and again after onDestroy.
    */
   AudioService audioService;
   /**
    * serviceBinding is set as soon as bindService is called; onStart binds only when both flags
    * are clear, and onStop unbinds when either is set and then clears both.
    */
   boolean serviceBound = false;
   private boolean serviceBinding = false;
   private AudioServiceReceiver audioServiceReceiver;
   /**
    * Passed to every bindService call for AudioService and to unbindService in onStop.
    */
   private ServiceConnection serviceConnection = new PlaybackServiceConnectionSecondary(this);
   
   boolean cacheServiceBound;
   /**
    * May be null; download and delete requests then go to AudioCacheService as intents instead of
    * direct calls.
    */
   AudioCacheService audioCacheService;
   private ServiceConnection cacheServiceConnection = new CacheServiceConnectionSecondary(this);
   private SetRingtoneReceiver setRingtoneReceiver;
   
   /**
    * Blinks the current-time label while paused; started on Paused, stopped on Stopped, Preparing,
    * Playing and in onDestroy.
    */
   ProgressTimer timeBlinker = new ProgressTimer(new BlinkTaskSecondary(this));
   /**
    * Posted on the seek bar one second ahead by refreshSeekBar while the service is playing.
    */
   Runnable seekBarUpdater = new ProgressUpdaterSecondary(this);
   
   /**
    * Saved scroll offset of the track-info text, restored when the dialog is refilled after
    * recreation.
    */
   int trackInfoScrollY;
   /**
    * Values shown by the track-info dialog; all are saved and restored so a dialog open during
    * recreation can be filled again.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   
   /**
    * Item whose info is being fetched; saved as GettingTrackInfo, which tells onCreate that a
    * fetch was pending.
    */
   AudioItem trackInfoItem;
   /**
    * The running fetch for trackInfoItem; cancelled in onDestroy.
    */
   TrackInfoTask2 infoTask;
   
   /**
    * Created with the activity on the main thread, so runnables posted to it update the UI there.
    */
   private final Handler handler = new Handler();
   
   public Audio41423() {
      super();
   }
   
   /**
    * Builds sharing text for one track: title, then the non-empty album, artist and year in
    * parentheses, then the URI when the item is downloadable, all inserted into the listening_to
    * string. Example: title T, album A, no artist, year Y gives "T (A, Y)". Without a title the
    * URI alone is used and metadata is skipped; a null item gives an empty name inside the format
    * string.
    */
   private String getTrackDisplayName(AudioItem item) {
      String trackDisplayName;
      String trackName;
      
      if (item != null) {
         trackDisplayName = item.getTitle();
         
         // No title: fall back to the URI, or to an empty name, and skip the metadata and download
         // suffix entirely.
         if (trackDisplayName == null || trackDisplayName.length() <= 0) {
            trackName = item.getUri();
            
            if (trackName == null || trackName.length() <= 0)
               trackDisplayName = "";
            else
               trackDisplayName = item.getUri();
         } else {
            String trackAlbum = item.getAlbum();
            String trackArtist = item.getArtist();
            String trackYear = item.getYear();
            boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
            boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
            boolean hasYear = trackYear != null && trackYear.length() > 0;
            
            // Present pieces are joined with ", " in album, artist, year order and absent ones
            // left out, so artist B and year Y alone give " (B, Y)".
            if (hasAlbum || hasArtist || hasYear) {
               trackDisplayName += " (";
               
               if (hasAlbum) {
                  trackDisplayName += trackAlbum;
                  
                  if (hasArtist) {
                     trackDisplayName += ", " + trackArtist;
                  }
                  
                  if (hasYear) {
                     trackDisplayName += ", " + trackYear;
                  }
               } else if (hasArtist) {
                  trackDisplayName += trackArtist;
                  
                  if (hasYear) {
                     trackDisplayName += ", " + trackYear;
                  }
               } else if (hasYear) {
                  trackDisplayName += trackYear;
               }
               
               trackDisplayName += ")";
            }
   
            // Downloadable items also carry their URI, separated from the text before it by one
            // space.
            if (item.isDownloadable()) {
               if (trackDisplayName.length() > 0) {
                  trackDisplayName += " ";
               }
               trackDisplayName += item.getUri();
            }
         }
      } else {
         trackDisplayName = "";
      }
      
      return getString(R.string.listening_to, trackDisplayName);
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);
   }
   
   /**
    * Checks in order: external storage mounted, a playlist present, a valid index, not a live
    * stream, and for the ringtone type a device with telephony. Each failure ends with a long
    * toast naming the sound type; only when all pass are the item, the playlist folder and the
    * type handed to SetRingtoneService, whose result broadcasts reach SetRingtoneReceiver.
    */
   private void setAsRingtone(int trackIndex, int ringtoneType) {
      // The literal is the value of Environment.MEDIA_MOUNTED; any other storage state, read-only
      // included, stops here.
      if (!"mounted".equals(Environment.getExternalStorageState())) {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
               getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
         return;
      }
      
      if (playlist != null) {
         AudioItem item;
         if (playlist.isValidIndex(trackIndex)) {
            item = playlist.getItem(trackIndex);
         } else {
            item = null;
         }
         
         if (item != null) {
            if (item.getType().isLiveStream()) {
               Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                     getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            } else if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
               Toast.makeText(this,
                     getResources().getString(R.string.unable_to_set_ringtone_on_wifi),
                     Toast.LENGTH_LONG).show();
            } else {
               Intent intent = new Intent(this, SetRingtoneService.class);
               
               intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", item);
               intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER",
                     playlist.getFolder());
               intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE",
                     ringtoneType);
               
               startService(intent);
            }
         } else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
   }
   
   @Override
   public void onBackPressed() {
      ActivityTracker.onBackPressed(this);
      
      super.onBackPressed();
   }
   
   /**
    * Play hands the whole playlist to the service and starts it at the playlist's current index,
    * or 0 without a playlist. Prev and next go through the service only when it is playing this
    * playlist; otherwise they move only this playlist's cursor and redraw the rows, leaving the
    * service alone.
    */
   @Override
   public void onClick(View v) {
      if (v != null) {
         int id = v.getId();
         
         if (id == R.id.play) {
            if (audioService != null) {
               // setPlayerType(0) matches the PLAYER_TYPE extra of 0 sent here and in onStart.
               audioService.setPlaylist(playlist);
               audioService.setPlayerType(0);
               
               // Actions and class are taken from the service instance; startService delivers the
               // command, so the service also runs as started, apart from the binding.
               Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
                     (playlist != null) ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
               startService(intent);
               Analytics.trackEvent("Audio", "Play", "Audio41423");
            }
         } else if (id == R.id.pause) {
            if (audioService != null) {
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
         } else if (id == R.id.stop) {
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
         } else if (id == R.id.prev) {
            // With the service on another playlist or none, only the local selection changes, so
            // another screen's playback is not disturbed.
            if (this.isServicePlayingPlaylist()) {
               startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
               playlist.previous();
               
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.next) {
            if (isServicePlayingPlaylist()) {
               startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
               playlist.moveToNext(AdvanceReason.MANUAL);

               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.indicator_shuffle_box) {
            // Two-state toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL,
            // each with a toast.
            if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
               setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
               setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new mode.
            RepeatMode mode = getRepeatMode();
            
            switch (mode) {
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
    * The item id is the row position written by onCreateContextMenu and the group id is the
    * action; an id of -1 or an unknown group goes to the superclass. Example: Share on row 3 gives
    * item id 3 and track index 3 + listOffset. result stays true for every handled group, even
    * when a guard makes the case do nothing.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean result = true;
      int trackIndex = item.getItemId();
      
      if (trackIndex != -1) {
         trackIndex += listOffset;

         switch (item.getGroupId()) {
         case MNU_PLAY_ID:
         case MNU_PLAY_DOWNLOAD_ID:
            playTrack(trackIndex);
            Analytics.trackEvent("Audio", "Play", "Audio41423");
            break;
            
         // Live streams and non-downloadable items are ignored without a message. The download
         // goes through the bound cache service when connected, else through a DOWNLOAD intent to
         // AudioCacheService; the two branches of this case and the next differ only in the last
         // download argument and the AUTOPLAY extra.
         case MNU_DOWNLOAD_AND_PLAY_ID:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(trackIndex);
               
               if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                  if (audioCacheService != null) {
                     audioCacheService.download(audioItem.getUri(), false, true);
                  } else {
                     Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                           null, getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
                     intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
                     startService(intent);
                  }
                  Analytics.trackEvent("Audio", "Play", "Audio41423");
               }
            }
            
            break;
            
         case MNU_DOWNLOAD_ID:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(trackIndex);
               
               if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                  if (audioCacheService != null) {
                     audioCacheService.download(audioItem.getUri(), false, false);
                  } else {
                     Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                           null, getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
                     intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
                     startService(intent);
                  }
               }
            }
            
            break;
            
         // Deleting a download works only through the bound cache service; without it nothing
         // happens.
         case MNU_DELETE_DOWNLOAD_ID:
            if (playlist != null && audioCacheService != null) {
               AudioItem audioItem = playlist.getItem(trackIndex);
               if (audioItem != null) {
                  audioCacheService.deleteCachedFile(audioItem.getUri());
               }
            }
            
            break;
            
         // Each sound-type case re-checks its flag, matching the condition under which
         // onCreateContextMenu added the item.
         case MNU_SET_AS_RINGTONE_ID:
            if (canSetRingtone) {
               setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            
            break;
            
         case MNU_SET_AS_NOTIFICATION_SOUND_ID:
            if (canSetNotificationSound) {
               setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            
            break;
            
         case MNU_SET_AS_ALARM_SOUND_ID:
            if (canSetAlarmSound) {
               setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
            }
            
            break;
            
         // Sends plain-text ACTION_SEND with the row's display name; a missing playlist or item
         // gives a toast and no share.
         case MNU_SHARE_ID:
            if (canShareTrack) {
               Intent intent = null;

               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(trackIndex);
                  if (audioItem != null) {
                     String trackTitle = getTrackDisplayName(audioItem);
                     if (trackTitle.length() == 0) {
                        trackTitle = getString(R.string.listening_to,
                              ActionBarHelper.getAppName(this, screenId));
                     }
                     
                     intent = new Intent(android.content.Intent.ACTION_SEND);
                     intent.setType("text/plain");
                     intent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
                  } else {
                     intent = null;
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               } else {
                  intent = null;
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }

               if (intent != null) {
                  startActivity(intent);
               }
            }
            
            break;

         // Stores the chosen item and shows the progress dialog; onPrepareDialog for
         // AUDIO_DIALOG_URL_INFO then starts the fetch for trackInfoItem.
         case MNU_GET_TRACK_INFO_ID:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(trackIndex);
               if (audioItem != null) {
                  audioItem.getType().isLiveStream();
                  trackInfoItem = audioItem;
                  showDialog(AUDIO_DIALOG_URL_INFO);
               }
            }
            
            break;
               
         case MNU_PAUSE_ID:
            if (audioService != null && playlist != null) {
               // Only honor the request if the service is playing this track of our playlist.
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                  // Play and stop requests from here also turn autoplay off and select player type
                  // 0 before the command is sent.
                  audioService.setPlayerType(0);
                  audioService.setAutoPlay(false);
                  startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
               }
            }
            
            break;
               
         case MNU_STOP_ID:
            if (audioService != null && playlist != null) {
               // Only honor the request if the service is playing this track of our playlist.
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                  audioService.setPlayerType(0);
                  audioService.setAutoPlay(false);
                  startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
               }
            }
            
            break;
            
         // Resets the stored progress of the track to 0 in the cache service; when the row is the
         // service's current track of this playlist the service's start position is reset as well.
         // The rows are redrawn only when something changed, which in the other-track branch needs
         // a bound cache service.
         case MNU_REMOVE_ID:
            if (audioService != null && playlist != null) {
               boolean needRefresh = false;

               // Reset the service too if it's playing this track of our playlist.
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                  audioService.setPlayerType(0);
                  audioService.setAutoPlay(false);
                  audioService.setStartPosition(0);
                  if (audioCacheService != null) {
                     audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                  }
                  needRefresh = true;
               } else {
                  if (audioCacheService != null) {
                     audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                     needRefresh = true;
                  }
               }
               
               if (needRefresh) {
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
            
         // Deletes the cached file through the bound cache service, or through a DELETE intent to
         // AudioCacheService when unbound.
         case MNU_DELETE_CACHED_FILE_ID:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(trackIndex);
               if (audioItem != null) {
                  if (audioCacheService != null) {
                     audioCacheService.deleteFile(audioItem.getUri());
                  } else {
                     Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE",
                           null, getApplicationContext(), AudioCacheService.class);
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

   /**
    * Sets up views and listeners, restores saved state, then picks the playlist source. If the
    * manager is idle, an expandable playlist is requested from it with loadPlaylist, while other
    * playlists are built at once from the resource arrays; if the manager is busy, this screen
    * waits for its broadcast and shows progress while it expands. Manager broadcasts arrive only
    * after onStart registers the receiver.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.audio_list);

      // Inflate the music controls and make the track title more legible.
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         // NO_ID keeps the id the inflated layout root already has instead of overriding it.
         stub.setInflatedId(View.NO_ID);
         
         View controls = stub.inflate();
         if (controls != null) {
            TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
            if (trackTitle != null) {
               // A parse failure just leaves the layout's own text colour.
               try {
                  trackTitle.setTextColor(ColorParser.parse("#bebebe"));
               }
               catch (IllegalArgumentException e) {
                  
               }
            }
         } else {
            // With nothing inflated, the stub is hidden so it takes no space.
            stub.setVisibility(View.GONE);
         }
      }
      
      // The same lazy lookup is used by updatePlayPauseButtons, so whichever runs first caches the
      // buttons.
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
      
      ImageButton btn = (ImageButton) findViewById(R.id.prev);
      if (btn != null) {
         btn.setOnClickListener(this);
      }
      
      btn = (ImageButton) findViewById(R.id.next);
      if (btn != null) {
         btn.setOnClickListener(this);
      }
      
      View box = findViewById(R.id.indicator_shuffle_box);
      if (box != null) {
         box.setOnClickListener(this);
      }
      
      box = findViewById(R.id.indicator_repeat_box);
      if (box != null) {
         box.setOnClickListener(this);
      }
      
      Analytics.init(this);
      
      if (screenId == -1) {
         screenId = ActionBarHelper.getThemeId(this);
      }

      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setupActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, screenId);
      }
      
      ListView listView = getListView();
      // Long-pressing a row now calls onCreateContextMenu.
      registerForContextMenu(listView);
      
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio41423_background_image);
      }

      boolean trackInfoPending = false;
      
      // Get state of various objects.
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
         // Info counts as pending when a fetch was under way (GettingTrackInfo saved) or when the
         // dialog was showing.
         trackInfoPending = (trackInfoItem != null) ? true : showingTrackInfo;

         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

         statusText = savedInstanceState.getString("StatusText");
         // Puts the last status line back into the title view straight away.
         if (statusText != null)
            setTrackTitle(statusText);

         startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // A start-on-load never carries over from saved state.
      startPlayingOnLoad = false;
      
      if (!Audio41423_PlaylistManager.isLoadingOrExpanding(this)) {
         /**
          * The playlist manager isn't running, so load or build the playlist
          * here.
          */
         playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio41423_track_types,
               R.array.Audio41423_track_files);
         if (playlistIsExpandable) {
            needRefreshAction = true;
            
            /**
             * Use a saved copy if less than the refresh interval old, but
             * always reload while track info is shown.
             */
            long refreshInterval = REFRESH_INTERVAL_MILLISECS;

            if (showingTrackInfo || trackInfoPending)
               refreshInterval = 0;
            
            loadPlaylist(refreshInterval);
         } else {
            /**
             * Build the playlist from the bundled resources.
             */
            playlist = new PlaylistBuilder(this).setId("Audio41423/playlist_352942_214224_41423")
                  .setTracks(this, R.array.Audio41423_track_files,
                        R.array.Audio41423_track_titles,
                  R.array.Audio41423_track_descriptions,
                  R.array.Audio41423_track_types)
                  .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode())
                  .setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName())
                  .build();
            
            // The bundled list is ready immediately, so the adapter is attached now instead of on
            // a manager broadcast.
            updateListAdapter(listView);
         }
      } else {
         /**
          * The playlist manager is already running; show progress while it
          * expands the playlist.
          */
         if (savedInstanceState == null)
            needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
                  R.array.Audio41423_track_types,
                  R.array.Audio41423_track_files);
         
         // Only an expansion shows the spinner; a load in progress finishes through
         // PLAYLIST_LOADED without one.
         if (Audio41423_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }
      
      // Volume keys on this screen adjust the music stream rather than the ringer.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      ActivityTracker.onCreate(this);
      ServiceHelper.init(this);
      
      WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
      if (wm != null) {
         Display display = wm.getDefaultDisplay();
         
         if (display != null) {
            displayRotation = display.getRotation();
         }
      }
   }
   
   /**
    * Builds the long-press menu for one row. Every item gets the row position as its item id and
    * its action as the group id, which onContextItemSelected decodes; rows outside the playlist
    * get no items. The ringtone entry also requires isPhone, and a null item still gets the sound
    * and share entries under a generic header.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int itemIndex = info.position + listOffset;
      
      if (playlist != null && playlist.isValidIndex(itemIndex)) {
         AudioItem item = playlist.getItem(itemIndex);

         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(MNU_GET_TRACK_INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         
         if (canSetRingtone && isPhone()) {
            menu.add(MNU_SET_AS_RINGTONE_ID, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (canSetNotificationSound) {
            menu.add(MNU_SET_AS_NOTIFICATION_SOUND_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (canSetAlarmSound) {
            menu.add(MNU_SET_AS_ALARM_SOUND_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if  (canShareTrack) {
            menu.add(MNU_SHARE_ID, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }
   
   /**
    * Creates each dialog once per id; onPrepareDialog fills it on every show. The track-info
    * dialog keeps its inflated view in trackInfoView, and the URL-info dialog is an indeterminate
    * spinner whose cancel listener receives this activity.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      
      switch (id) {
      case AUDIO_DIALOG_ABOUT:
         dialog = AboutDialogs.createAboutDialog(this);
         break;

      case AUDIO_DIALOG_TRACK_INFO:
         LayoutInflater inflater = LayoutInflater.from(this);
         trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

         dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new LegacyDismissClickListener(this))
               .setOnCancelListener(new LegacyDismissCancelListener(this)).create();
         break;
               
      case AUDIO_DIALOG_URL_INFO:
         ProgressDialog dlg = new ProgressDialog(this);
         dlg.setMessage(getString(R.string.getting_track_info));
         dlg.setIndeterminate(true);
         dlg.setOnCancelListener(new LegacyCancelTaskListener(this));
         dialog = dlg;
         break;
         
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      
      return dialog;
   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      
      if (canShare) {
         MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
            // Share history is kept in its own file; the intent is built now from the current
            // track, so it reflects the track at menu-creation time, while the R.id.share click
            // path builds a fresh one.
            provider.setShareHistoryFileName("share_history.xml");
            provider.setShareIntent(createShareIntent());
         }
      } else {
         menu.removeItem(R.id.share);
      }
      
      ActionBarHelper.addMenuItems(inflater, menu);
      
      // The refresh item exists only for expandable playlists; a spinner requested before the menu
      // existed starts here.
      if (needRefreshAction) {
         refreshItem = menu.findItem(R.id.refresh);
         
         if (startProgressWhenActionReady) {
            showRefreshProgress();
         }
      } else {
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }
      
      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Stops the blinker, cancels any track-info fetch, and drops the service reference and the
    * background image drawables.
    */
   @Override
   protected void onDestroy() {
      timeBlinker.stop();
      ActivityTracker.onDestroy(this);
      
      super.onDestroy();
      
      AudioService service = this.audioService;
      
      // Cancel any running track info task.
      if (infoTask != null) {
         infoTask.cancel(true);
         infoTask = null;
      }
      
      trackInfoItem = null;
      
      this.audioService = null;
      
      if (backgroundImage != null) {
         // Both drawables are detached from the view before the field is cleared.
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }
   
   /**
    * Tapping a row plays that track; the check skips negative indexes.
    */
   @Override
   protected void onListItemClick(ListView listView, View itemView, int itemIndex, long id) {
      int trackIndex = listOffset + itemIndex;
      
      if (trackIndex >= 0) {
         playTrack(trackIndex);
         Analytics.trackEvent("Audio", "Play", "Audio41423");
      }
      
      super.onListItemClick(listView, itemView, itemIndex, id);
   }
   
   /**
    * Cases that leave handled false let ActionBarHelper and then the superclass try the item, and
    * the method returns false only when none of them claims it. The shuffle items change the mode
    * and still pass through to those handlers. Repeat items count as handled only with a playlist.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = true;
      boolean handled = false;
      
      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
            
         case R.id.refresh:
            // Expand the playlist again.
            saveListPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio41423");
            Analytics.logEvent("Audio", "Refresh", null);
            handled = true;
            break;
            
         // Builds the share intent at click time, so it names the track playing now.
         case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;

         case R.id.shuffle_mode_on:
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;
         
         case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
         
         case R.id.repeat_mode_off:
            if (playlist != null) {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            } else {
               handled = false;
            }
            break;
         
         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            } else {
               handled = false;
            }
            break;
         
         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            } else {
               handled = false;
            }
            break;
         
         case R.id.goto_current_track:
            if (playlist != null) {
               AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
            
         default:
            handled = false;
            break;
      }
      
      if (!handled && !ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
         result = false;
      }
      
      return result;
   }

   /**
    * Stores the list position so updateListAdapter can restore it after a later load.
    */
   @Override
   protected void onPause() {
      ActivityTracker.onPause(this);
      
      super.onPause();
      saveListPosition();
      retainingInstance = false;
   }
   
   /**
    * For the track-info dialog, each of artist, album, year, Shoutcast and description has a
    * heading, a divider line and a text view that are shown together when the value is non-empty
    * and hidden together otherwise; the title always shows, falling back to track_has_no_title.
    * For the URL-info dialog this is where the fetch starts: live streams use UrlInfoTask, asset
    * items AssetInfoTask on an opened descriptor, other items FileInfoTask, each reporting to a
    * listener given this activity and the item.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      
      if (id == AUDIO_DIALOG_TRACK_INFO) {
         // Filling needs both the flag and the inflated view; otherwise the dialog keeps whatever
         // it showed last.
         if (showingTrackInfo && trackInfoView != null) {
            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  textView.setText(trackInfoTitle);
               } else {
                  textView.setText(getString(R.string.track_has_no_title));
               }
            }
            
            View lineView;
            
            final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
            lineView = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (artistHeadingView != null) {
                  artistHeadingView.setVisibility(View.VISIBLE);
               }
               
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               
               if (textView != null) {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (artistHeadingView != null) {
                  artistHeadingView.setVisibility(View.GONE);
               }
               
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            
            final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
            lineView = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (albumHeadingView != null) {
                  albumHeadingView.setVisibility(View.VISIBLE);
               }
               
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               
               if (textView != null) {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (albumHeadingView != null) {
                  albumHeadingView.setVisibility(View.GONE);
               }
               
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            
            final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
            lineView = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (yearHeadingView != null) {
                  yearHeadingView.setVisibility(View.VISIBLE);
               }
               
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               
               if (textView != null) {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (yearHeadingView != null) {
                  yearHeadingView.setVisibility(View.GONE);
               }
               
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            
            final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            lineView = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (shoutcastHeadingView != null) {
                  shoutcastHeadingView.setVisibility(View.VISIBLE);
               }
               
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               
               if (textView != null) {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (shoutcastHeadingView != null) {
                  shoutcastHeadingView.setVisibility(View.GONE);
               }
               
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            
            final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
            lineView = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (descriptionHeadingView != null) {
                  descriptionHeadingView.setVisibility(View.VISIBLE);
               }
               
               if (lineView != null) {
                  lineView.setVisibility(View.VISIBLE);
               }
               
               if (textView != null) {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);
                  
                  ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // Posted to the scroll view's queue so it runs after the pending layout of
                     // the new text; the runnable receives this activity, which holds
                     // trackInfoScrollY.
                     scrollView.post(new LegacyScrollToSavedPositionRunnable(this, scrollView));
                  }
               }
            } else {
               if (descriptionHeadingView != null) {
                  descriptionHeadingView.setVisibility(View.GONE);
               }
               
               if (lineView != null) {
                  lineView.setVisibility(View.GONE);
               }
               
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
         }
      } else if (id == AUDIO_DIALOG_URL_INFO) {
         final AudioItem currentItem = trackInfoItem;
         if (currentItem != null) {
            if (currentItem.getType().isLiveStream()) {
               trackInfoItem = currentItem;
               StreamInfoHandlerSecondary showTrackStreamInfoTaskListener = new StreamInfoHandlerSecondary(this, currentItem);
               final UrlInfoTask urlInfoTask = new UrlInfoTask(showTrackStreamInfoTaskListener);
               infoTask = urlInfoTask;
               // The live-stream fetch works from the stream URI alone.
               urlInfoTask.execute(currentItem.getUri());
            } else {
               trackInfoItem = currentItem;
               LegacyShowTrackInfoListener showTrackInfoTaskListener = new LegacyShowTrackInfoListener(this, currentItem);

               if (currentItem.isAsset()) {
                  final AssetInfoTask trackInfoTask = new AssetInfoTask(showTrackInfoTaskListener);
                  infoTask = trackInfoTask;
                  try {
                     // Asset paths are relative to the playlist folder: folder "audio" and URI
                     // "t1.mp3" open "audio/t1.mp3"; a null or empty folder uses the URI
                     // unchanged.
                     String path = currentItem.getUri();
                     // Throwing here sends a missing playlist down the same error path as an
                     // unreadable asset.
                     if (playlist == null)
                         throw new IOException("Playlist not loaded");
                     String folder = playlist.getFolder();
                     if (folder != null && !"".equals(folder))
                        path = folder + "/" + path;
                     trackInfoTask.execute(getAssets().openFd(path));
                  }
                  catch (IOException e) {
                     // The task never started, so the task and item are cleared, keeping
                     // onSaveInstanceState from recording a pending fetch, and the error is
                     // reported through the handler.
                     e.printStackTrace();
                     infoTask = null;
                     trackInfoItem = null;
                     if (handler != null)
                        handler.post(new LegacyTrackInfoErrorRunnable(this, currentItem));
                  }
               } else {
                  final FileInfoTask trackInfoTask = new FileInfoTask(showTrackInfoTaskListener);
                  infoTask = trackInfoTask;
                  trackInfoTask.execute(currentItem.getUri());
               }
            }
         } else {
            // With no item there is nothing to fetch: a toast is posted and the error is logged.
            if (handler != null) {
               handler.post(new LegacyTrackInfoToast(this));
            }
            Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
         }
      } else if (id == AUDIO_DIALOG_ABOUT) {
         AboutDialogs.updateAnalyticsNotice(dialog);
      }
   }

   /**
    * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
    * is shown; an unexpected repeat value marks "off".
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
      if (shuffleModeMenu != null) {
         SubMenu shuffleModeSubmenu = shuffleModeMenu.getSubMenu();
         if (shuffleModeSubmenu != null) {
            PlaylistMode shuffleMode = getShuffleMode();
            int id = (shuffleMode == PlaylistMode.SEQUENTIAL) ?
                  R.id.shuffle_mode_off :
                  R.id.shuffle_mode_on;
            MenuItem item = shuffleModeSubmenu.findItem(id);
            if (item != null) {
               item.setChecked(true);
            }
         }
      }
      
      MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
      if (repeatModeMenu != null) {
         SubMenu repeatModeSubmenu = repeatModeMenu.getSubMenu();
         if (repeatModeSubmenu != null) {
            RepeatMode repeatMode = getRepeatMode();
            int id;
            switch (repeatMode) {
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
            MenuItem item = repeatModeSubmenu.findItem(id);
            if (item != null) {
               item.setChecked(true);
            }
         }
      }
      
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Only for expandable playlists: an EXPANDED status triggers a fresh expand and SAVED reloads
    * the saved copy if it is under a day old; any other status does nothing.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      
      // Re-expand or reload the playlist depending on the manager's status.
      if (playlistIsExpandable) {
         ActivityTracker.onRestart();
         
         PlaylistStatus status = Audio41423_PlaylistManager.getStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(REFRESH_INTERVAL_MILLISECS);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Kept for onResume, which applies it once the list is ready.
      listState = savedInstanceState.getParcelable("listState");
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      
      if (listState != null) {
         // Cleared after use so later resumes do not jump back to this scroll.
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      
      ActivityTracker.onResume(this);
   }
   
   @Override
   public Object onRetainNonConfigurationInstance() {
      // Cleared again in onPause.
      retainingInstance = true;
      
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);

      if (trackInfoItem != null)
         savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is read from the live dialog only while it is showing; otherwise the key
      // is not written and onCreate defaults it to 0.
      if (showingTrackInfo && trackInfoView != null) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      
      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
      
      savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
      savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
      
      savedInstanceState.putString("StatusText", statusText);
   }

   /**
    * Binds the playback service and registers receivers for playback state, ringtone results and
    * playlist-manager results, each skipped if already present; onStop undoes all of them, so
    * broadcasts sent while stopped are not seen. refreshSeekBar then syncs the controls with the
    * service, or disables the bar while the service is not yet connected.
    */
   @Override
   protected void onStart() {
      super.onStart();
      
      ActivityTracker.onStart(this);
      
      ActionBarHelper.updateActionBar(getSupportActionBar(), screenId);
      
      playMode = PodcastPreferences.getPlayerType(this);
      
      // The flag is set before bindService so a second onStart during the pending bind does not
      // bind twice.
      if (!serviceBound && !serviceBinding) {
         serviceBinding = true;
         Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, this,
               AudioService.class);
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
         bindService(intent, serviceConnection, BIND_AUTO_CREATE);
      }
      
      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         audioServiceReceiver = new AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      
      if (setRingtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         
         setRingtoneReceiver = new SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, filter);
         }
      }
      
      if (playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         
         playlistManagerReceiver = new PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }
      refreshSeekBar();
      
      Analytics.activityStart(this, "Audio");
   }
   
   @Override
   protected void onStop() {
      super.onStop();
      
      // Saves an expandable playlist when stopping, unless the manager is already saving or
      // expanding.
      if (playlistIsExpandable && !Audio41423_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }
      
      if (backgroundTask != null) {
         backgroundTask.cancel(true);
         backgroundTask = null;
      }
      
      // Unbinding is also done while a bind is still pending; clearing both flags lets the next
      // onStart bind again.
      if (serviceBound || serviceBinding) {
         unbindService(serviceConnection);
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
      
      // Dropped so they are looked up again after restart; a null trackTitleView also makes
      // refreshSeekBar reset the title from the service.
      trackTitleView = null;
      seekBar = null;

      // Also clears startProgressWhenActionReady, so a later menu build shows no spinner unless
      // one is requested again.
      hideRefreshProgress();
      
      ActivityTracker.onStop(this);
      
      Analytics.activityStop(this);
   }
   
   @Override
   protected void onUserLeaveHint() {
      AudioService service = this.audioService;
   }
   
   /**
    * Prefers the service's now-playing text, ignoring empty text and the no_track placeholder,
    * plus the URI of a downloadable current item; without a service track it uses this playlist's
    * current item. If all give nothing the text is listening_to with the app name. Example:
    * now-playing "T" and a downloadable item with URI U gives listening_to("T") + " " + U.
    */
   private Intent createShareIntent() {
      String trackTitle = "";
      
      if (audioService != null && audioService.hasTrack()) {
         String nowPlaying = audioService.getNowPlayingText();
         if (nowPlaying != null && nowPlaying.length() > 0 &&
               !nowPlaying.equals(getString(R.string.no_track))) {
            trackTitle = getString(R.string.listening_to, nowPlaying);
         }
         
         AudioItem item = audioService.getCurrentItem();
         if (item != null && item.isDownloadable()) {
            if (trackTitle.length() > 0) {
               trackTitle += " ";
            }
            trackTitle += item.getUri();
         }
      } else if (playlist != null) {
         if (playlist.getCurrentIndex() != -1) {
            trackTitle = getTrackDisplayName(playlist.getCurrentItem());
         }
      }

      if (trackTitle.length() == 0) {
         trackTitle = getString(R.string.listening_to,
            ActionBarHelper.getAppName(this, screenId));
      }
      
      Intent intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
      
      return intent;
   }
   
   /**
    * Names the sound type for toasts; any type other than the three RingtoneManager constants
    * throws.
    */
   private String getRingtoneTypeName(int type) {
      String result;
      
      switch (type) {
         case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
            
         case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
            
         case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
            
         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      
      return result;
   }
   
   /**
    * Treats the device as a phone unless TelephonyManager reports PHONE_TYPE_NONE; with no
    * TelephonyManager it assumes a phone.
    */
   private boolean isPhone() {
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
         int result = telephonyManager.getPhoneType();
         if (result == TelephonyManager.PHONE_TYPE_NONE)
            return false;
      }
      return true;
   }
   
   /**
    * Syncs seek bar, time labels and play/pause buttons with the service, but only when the
    * service is on this playlist; otherwise the bar is just disabled. A position or duration of -1
    * shows 0:00. While playing it schedules seekBarUpdater one second later, and each call
    * re-reads the bar and attaches a new change handler.
    */
   final void refreshSeekBar() {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService != null && isServicePlayingPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
               seekBar.setMax(audioService.getDuration());
               // The title is refreshed only after the cached view was dropped, as onStop and
               // playTrack do.
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int position = audioService.getPosition();
               if (position != -1) {
                  seekBar.setProgress(position);
                  setCurrentTimeText(TimeFormatter.format(position));
               } else {
                  seekBar.setProgress(0);
                  setCurrentTimeText("0:00");
               }
               int duration = audioService.getDuration();
               if (duration != -1) {
                  setTotalTimeText(TimeFormatter.format(duration));
               } else {
                  setTotalTimeText("0:00");
               }
               
               if (audioService.isPlaying()) {
                  seekBar.postDelayed(seekBarUpdater, 1000);
               }
            } else {
               seekBar.setProgress(0);
            }
            
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
            updatePlayPauseButtons(audioService.isPlaying());
         } else {
            seekBar.setEnabled(false);
         }
      }
   }
   
   /**
    * Looks the label up once and reuses it; a missing view makes the call a no-op.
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
    * statusText is updated even when no title view exists, so saved state always holds the latest
    * text.
    */
   final void setTrackTitle(String trackTitle) {
      statusText = trackTitle;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(trackTitle);
      }
   }
   
   /**
    * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
    * the saved list position from activity preferences (0, 0 when absent). Finally, if a start on
    * load was requested, it plays track 0 when the service is idle or stopped on another playlist.
    */
   private void updateListAdapter(ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio41423));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         
         SharedPreferences savedAudioActivityData = getPreferences(Context.MODE_PRIVATE);
         if (savedAudioActivityData != null) {
            int index = savedAudioActivityData.getInt("listIndex", 0);
            int top = savedAudioActivityData.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }
         
         // Make sure there is a playlist and service to work with.
         if (startPlayingOnLoad && playlist != null && audioService != null) {
            // Determine if the service is running the playlist already.
            boolean isOurs = playlist.isSamePlaylist(audioService.getPlaylist());
            
            // Start the first track if the service is idle, or stopped on
            // another playlist.
            if (audioService.isIdle() || (audioService.isStopped() && !isOurs)) {
               playTrack(0);
            }
            
            // Cleared only when both playlist and service were present, so a request made before
            // the service connects is retried on the next call.
            startPlayingOnLoad = false;
         }
      }
   }
   
   /**
    * The playlist goes to the manager through a static setter, which must happen before the SAVE
    * intent starts the work; the result comes back as PLAYLIST_SAVED.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.action.SAVE",
            null, this, Audio41423_PlaylistManager.class);
      
      intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
            SAVED_PLAYLIST_FILENAME);
      Audio41423_PlaylistManager.setPlaylist(playlist);
      
      startService(intent);
   }
   
   /**
    * Builds a playlist with this screen's id and current modes but no tracks, parks it in the
    * manager, and asks the manager to fill it from the four resource arrays and save it
    * afterwards. The local variable shadows the field, so the list on screen stays until
    * PLAYLIST_EXPANDED delivers the new one; the spinner runs until that broadcast or
    * ERROR_EXPANDING.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audio41423_PlaylistManager.class);
      
      Playlist playlist = new PlaylistBuilder(this).setId("Audio41423/playlist_352942_214224_41423")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode())
            .setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName())
            .build();
      
      if (playlist != null) {
         Audio41423_PlaylistManager.setPlaylist(playlist);
         
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID",
               R.array.Audio41423_track_files);
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Audio41423_track_titles);
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Audio41423_track_descriptions);
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Audio41423_track_types);
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
               SAVED_PLAYLIST_FILENAME);
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         
         startService(intent);
         showRefreshProgress();
      } else {
         // On failure the current list is reattached so the screen still shows what it has.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateListAdapter(getListView());
      }
   }
   
   /**
    * Asks the manager for the saved copy no older than refreshInterval; it answers with
    * PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
    */
   private void loadPlaylist(long refreshInterval) {
      Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.action.LOAD",
            null, this, Audio41423_PlaylistManager.class);
      
      intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
            SAVED_PLAYLIST_FILENAME);
      intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
            refreshInterval);
      startService(intent);
   }

   /**
    * Stores the first visible row and its pixel offset, e.g. row 12 scrolled up by 30 px stores
    * listIndex 12 and listTop -30, which setSelectionFromTop restores exactly. With a playlist it
    * also records its playback state name and current index; commit writes synchronously.
    */
   private void saveListPosition() {
      
      int index = getListView().getFirstVisiblePosition();
      
      View v = getListView().getChildAt(0);
      // An empty list has no first child, so the offset is 0.
      int top = (v == null) ? 0 : v.getTop();
      
      SharedPreferences savedAudioActivityData = getPreferences(Context.MODE_PRIVATE);
      if (savedAudioActivityData != null) {
         SharedPreferences.Editor editor = savedAudioActivityData.edit();
         if (editor != null) {
            // Save this item number as the first visible item in the list.
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlaybackState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }
   
   final void hideRefreshProgress() {
      if (refreshItem != null) {
         refreshItem.setActionView(null);
      }
      startProgressWhenActionReady = false;
   }
   
   /**
    * Without a refresh item yet, the request is deferred in startProgressWhenActionReady for
    * onCreateOptionsMenu.
    */
   private void showRefreshProgress() {
      if (refreshItem != null) {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         startProgressWhenActionReady = false;
      } else {
         startProgressWhenActionReady = true;
      }
   }
   
   /**
    * Forget the task that gets the track info (first step of every track info result).
    */
   void clearTrackInfoState() {
      infoTask = null;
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

   static String formatTime(int millis) {
      return TimeFormatter.format(millis);
   }

   static void showCurrentTime(Audio41423 audio, String text) {
      audio.setCurrentTimeText(text);
   }

   /**
    * Called with no activity at hand, so there is no state to update here.
    */
   static void updateProgressState() {
   }

   /**
    * The service was found paused when it connected: blink the current time, as the Paused
    * broadcast does.
    */
   static void refreshPlayPauseState(Audio41423 audio) {
      // Same start as the Paused branch of AudioServiceReceiver.
      if (audio.timeBlinker != null) {
         audio.timeBlinker.start();
      }
   }

   /**
    * The position (ms) where the service starts the track it is handed on connecting. No position
    * is kept for this screen, so tracks start at the beginning.
    */
   static int getSavedPosition() {
      return 0;
   }

   /**
    * Refresh the list now that the service is connected; this plays the first track when a start
    * on load is pending.
    */
   static void startPendingRefresh(Audio41423 audio) {
      audio.updateListAdapter(audio.getListView());
   }

   static void finishPendingRefresh(Audio41423 audio) {
      // Drops a pending start-on-load without playing anything.
      audio.startPlayingOnLoad = false;
   }

   /**
    * Last step of connecting to the service: show the stored shuffle and repeat modes.
    */
   static void finishServiceSetup(Audio41423 audio) {
      audio.updateShuffleIndicator(audio.getShuffleMode());
      audio.updateRepeatIndicator(audio.getRepeatMode());
   }

   /**
    * The cache service went away: forget it.
    */
   static void clearCacheBinding(Audio41423 audio) {
      audio.audioCacheService = null;
   }

   public static class AudioCacheServiceReceiver extends BroadcastReceiver {
      Audio41423 audio;
      
      @Override
      public void onReceive(Context context, Intent intent) {
         // Cache service broadcasts need no handling here.
      }
   }

   /**
    * Updates the controls from playback broadcasts, but only while the service is playing this
    * playlist; broadcasts about another playlist are ignored entirely.
    */
   public static class AudioServiceReceiver extends BroadcastReceiver {
      final Audio41423 audio;
   
      public AudioServiceReceiver(Audio41423 audio) {
         super();
         
         this.audio = audio;
      }
   
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         
         if (audio.isServicePlayingPlaylist()) {
            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action)) {
               // The STATE extra must hold a PlaybackState constant name.
               PlaybackState state = PlaybackState.valueOf(
                     intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE"));
               intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
               
               switch (state) {
                  default:
                     break;
                     
                  // Resets bar, time and buttons, stops the blinker and forces the time label
                  // visible, then blanks the title unless it already shows no_track.
                  case Stopped:
                     if (audio.seekBar == null) {
                        audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
                     }
                     if (audio.seekBar != null) {
                        audio.seekBar.setProgress(0);
                     }
                     audio.setCurrentTimeText("0:00");
                     audio.updatePlayPauseButtons(false);
                     
                     if (audio.timeBlinker != null && audio.timeCurrentView != null) {
                        audio.timeBlinker.stop();
                        audio.timeCurrentView.setVisibility(View.VISIBLE);
                     }
                     
                     if (audio.statusText != null && !audio.statusText.equals(audio
                           .getString(R.string.no_track))) {
                        audio.setTrackTitle("");
                     }
                     
                     break;
                     
                  // Shows the new title and the pause button and resets bar and time before the
                  // track starts.
                  case Preparing:
                     if (audio.audioService != null) {
                        audio.setTrackTitle(audio.audioService.getNowPlayingText());
                     }
                     
                     audio.updatePlayPauseButtons(true);
                     
                     if (audio.timeBlinker != null && audio.timeCurrentView != null) {
                        audio.timeBlinker.stop();
                        audio.timeCurrentView.setVisibility(View.VISIBLE);
                     }
                     
                     if (audio.seekBar != null) {
                        audio.seekBar.setProgress(0);
                     }
                     audio.setCurrentTimeText("0:00");
                     
                     break;
                     
                  case Playing:
                     // refreshSeekBar reads the new duration and position and restarts the
                     // one-second update.
                     audio.refreshSeekBar();
                     audio.updatePlayPauseButtons(true);
                     
                     if (audio.timeBlinker != null && audio.timeCurrentView != null) {
                        audio.timeBlinker.stop();
                        audio.timeCurrentView.setVisibility(View.VISIBLE);
                     }
                     break;
                     
                  case Paused:
                     // Shows play again and blinks the time label until another state stops it.
                     audio.updatePlayPauseButtons(false);
                     
                     if (audio.timeBlinker != null) {
                        audio.timeBlinker.start();
                     }
                     
                     break;
               }
               
               // Rows are redrawn after every state change.
               BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
               // Position updates are applied only while a seek bar is cached.
               if (audio.seekBar != null) {
                  int currentPosition = intent.getIntExtra(
                        "com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
                  audio.seekBar.setProgress(currentPosition);
                  audio.setCurrentTimeText(TimeFormatter.format(currentPosition));
               }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               String trackTitle = intent.getStringExtra(
                     "com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
               // Empty text becomes the no_track placeholder; while stopped, incoming text is
               // blanked unless the status already shows the placeholder.
               if (trackTitle == null || trackTitle.length() == 0) {
                  trackTitle = audio
                        .getString(R.string.no_track);
               } else if (audio.audioService != null &&
                     audio.audioService.getState() == PlaybackState.Stopped && audio.statusText != null &&
                     !audio.statusText.equals(audio
                     .getString(R.string.no_track))) {
                  trackTitle = "";
               }
               audio.setTrackTitle(trackTitle);
            } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
               // Nothing to update when the track changes.
            } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action)) {
               String errorText = intent.getStringExtra(
                     "com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
               if (errorText != null) {
                  audio.setTrackTitle(errorText);
               }
            }
         }
      }
   }
   
   /**
    * Applies manager results: LOADED and EXPANDED swap in the manager's list with the stored modes
    * and resync service and UI; NOT_LOADED falls back to expanding; ERROR_EXPANDING stops the
    * spinner.
    */
   public static class PlaylistManagerReceiver extends BroadcastReceiver {
      
      final Audio41423 audio;

      public PlaylistManagerReceiver(Audio41423 audio) {
         super();
         
         this.audio = audio;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         
         if ("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.PLAYLIST_LOADED"
               .equals(action)) {
            // See if the service is playing our playlist or has none.
            boolean isPlaylistPlaying;
            // Computed against the old list before it is replaced; a service with no playlist
            // counts as ours so it receives the new one, and the flag is true only when
            // audioService is non-null.
            if (audio.audioService != null) {
               Playlist state = audio.audioService.getPlaylist();
               isPlaylistPlaying = (state != null) ? state.isSamePlaylist(audio.playlist) : true;
            } else {
               isPlaylistPlaying = false;
            }
            
            // Read the repeat mode and playlist mode values.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlaylistMode playlistMode = audio.getShuffleMode();
            
            Playlist fullList = Audio41423_PlaylistManager.getPlaylist();
            if (fullList != null) {
               audio.playlist = fullList;
               
               // Set the playlist repeat mode and shuffle mode.
               audio.playlist.setRepeatMode(repeatMode);
               audio.playlist.setPlaylistMode(playlistMode);
   
               // Lets the service keep its current track selected in the new list before the
               // adapter shows it.
               audio.syncServicePlaylist(audio.playlist);
               
               audio.updateListAdapter(audio.getListView());
               audio.updateShuffleIndicator(audio.getShuffleMode());
               audio.updateRepeatIndicator(audio.getRepeatMode());
               // Writes the loaded list back through the manager with the modes just applied.
               audio.savePlaylist();
               
               if (isPlaylistPlaying) {
                  audio.audioService.setPlaylist(audio.playlist);
                  audio.audioService.setPlayerType(0);
               }
               audio.refreshSeekBar();
               
               // Blink the time display if the service is paused on our
               // playlist.
               if (audio.audioService != null && audio.isServicePlayingPlaylist() &&
                     audio.audioService.getState() == PlaybackState.Paused) {
                  if (audio.timeBlinker != null) {
                     audio.timeBlinker.start();
                  }
               }
            }
         } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
               .equals(action)) {
            // With no usable saved copy, the list is built afresh.
            audio.expandPlaylist();
         }  else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
               .equals(action)) {
            // See if the service is playing our playlist or has none.
            boolean isPlaylistPlaying;
            if (audio.audioService != null) {
               Playlist state = audio.audioService.getPlaylist();
               isPlaylistPlaying = (state != null) ? state.isSamePlaylist(audio.playlist) : true;
            } else {
               isPlaylistPlaying = false;
            }
            
            // Read the repeat mode and playlist mode values.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlaylistMode playlistMode = audio.getShuffleMode();
            
            Playlist fullList = Audio41423_PlaylistManager.getPlaylist();
            if (fullList != null) {
               audio.playlist = fullList;
               
               // Set the playlist repeat mode and shuffle mode.
               audio.playlist.setRepeatMode(repeatMode);
               audio.playlist.setPlaylistMode(playlistMode);
   
               audio.syncServicePlaylist(audio.playlist);
               
               audio.updateListAdapter(audio.getListView());
               audio.updateShuffleIndicator(audio.getShuffleMode());
               audio.updateRepeatIndicator(audio.getRepeatMode());
                
               if (isPlaylistPlaying) {
                  audio.audioService.setPlaylist(audio.playlist);
                  audio.audioService.setPlayerType(0);
               }
            }
                
            // The spinner stops even when the manager returned no list.
            audio.hideRefreshProgress();
         } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.PLAYLIST_SAVED"
               .equals(action)) {
            // Nothing to do once the playlist is saved.
         } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.ERROR"
               .equals(action)) {
            String value = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
            if (value != null) {
               // The STATUS extra must hold a PlaylistStatus constant name; only ERROR_EXPANDING
               // causes a change here.
               PlaylistStatus status = PlaylistStatus.valueOf(value);
               switch (status) {
                  case ERROR_EXPANDING:
                     audio.hideRefreshProgress();
                     break;
                     
                  default:
                        break;
               }
            }
         }
      }
   }
   
   public static class SetRingtoneReceiver extends BroadcastReceiver {
      
      final Audio41423 audio;
      
      public SetRingtoneReceiver(Audio41423 audio) {
         super();
         
         this.audio = audio;
      }
      
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         
         // Both results are currently ignored.
         if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
         } else if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action)) {
         }
      }
   }
   
   /**
    * True only when both the service and this playlist exist and isSamePlaylist matches; playback
    * state is not checked, so a paused or stopped service on this list still counts.
    */
   final boolean isServicePlayingPlaylist() {
      boolean result = false;
      
      if (audioService != null && playlist != null) {
         Playlist state = audioService.getPlaylist();
         result = playlist.isSamePlaylist(state);
      }
      
      return result;
   }
   
   /**
    * A URI counts as cached only when the cache service is bound and a file exists at its cache
    * path; null or empty URIs never do.
    */
   boolean isCached(String uri) {
      return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getPath(uri)).exists();
   }
   
   /**
    * Hands the given playlist to the service, keeping the service's current
    * track selected in it. Leaves the service alone if it's playing an
    * unrelated playlist.
    */
   private void syncServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         final Playlist state = audioService.getPlaylist();
         if (state != null) {
            Playlist.checkState();
            
            // If the service holds this activity's own playlist object its index is taken as
            // right; otherwise the service's list must be the same playlist, or the service is
            // left alone.
            if (state != playlist) {
               if (!state.isSamePlaylist(newPlaylist)) {
                  return;
               }
               
               // Keep the service list's index while it still points at the service's current
               // item; otherwise look the item up in the new list by equality, then by URI.
               // Example: service at index 4 with the item moved to 6 gives pos 6.
               int pos = state.getCurrentIndex();
               if (pos == -1 ||
                     !AudioItem.isSame(state.getItem(pos),
                           audioService.getCurrentItem())) {
                  AudioItem item = audioService.getCurrentItem();
                  pos = (item != null) ? newPlaylist.indexOf(item) : -1;
                  if (pos == -1 && item != null) {
                     pos = newPlaylist.indexOfUri(item.getUri());
                  }
               }
               // An invalid or -1 position leaves the new list's index unchanged.
               if (newPlaylist.isValidIndex(pos)) {
                  newPlaylist.setCurrentIndex(pos);
               }
            }
            
            // The new list takes the service's playback state, so rows draw the right state
            // straight away.
            newPlaylist.setPlaybackState(audioService.getState());
         }
         
         audioService.setPlaylist(newPlaylist);
         audioService.setPlayerType(0);
      }
   }
   
   /**
    * Moves the playlist cursor, then reads the row item from the adapter with the same index, so
    * adapter and playlist positions must match. Starts the service with TRACK_INDEX; if not yet
    * bound, the same intent is used to bind, otherwise the seek bar is refreshed at once. Nothing
    * happens without a service.
    */
   private void playTrack(int itemIndex) {
      if (playlist != null) {
         playlist.setCurrentIndex(itemIndex);
      }
      
      AudioItem item = (AudioItem) getListAdapter().getItem(itemIndex);
      if (item != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoPlay(false);
            
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", itemIndex);
            startService(intent);
            // Dropping the cached view makes refreshSeekBar set the new now-playing title.
            trackTitleView = null;
            if (!serviceBound) {
               serviceBinding = true;
               bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
               refreshSeekBar();
            }
         }
      }
   }
   
   /**
    * Any mode other than SHUFFLE shows the off icon; a missing indicator view ends the call.
    */
   private void updateShuffleIndicator(PlaylistMode type) {
      ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
      if (imageView == null) {
         return;
      }
      
      switch (type) {
      case SEQUENTIAL:
         imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
         break;
         
      case SHUFFLE:
         imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
         break;
         
      default:
         imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
         break;
      }
   }
   
   /**
    * Applies the mode to this list, reshuffling on SHUFFLE, then to the service's list, which is
    * reshuffled only when its order differs from ours or there is no local list. The mode name is
    * stored and a toast shown when a message is given; menu callers pass null for none.
    */
   private void setShuffleMode(PlaylistMode shuffleMode, String toastMessage) {
      // Update our playlist.
      if (playlist != null) {
         playlist.setPlaylistMode(shuffleMode);
         
         // Re-shuffle the list if needed.
         if (shuffleMode == PlaylistMode.SHUFFLE) {
            playlist.shuffle();
         }
      }
      
      // Update the service's playlist too.
      final Playlist state = (audioService != null) ? audioService.getPlaylist() :
         null;
      if (state != null) {
         state.setPlaylistMode(shuffleMode);
         
         // Re-shuffle the list if needed.
         if (shuffleMode == PlaylistMode.SHUFFLE && ((playlist != null) ? !state.hasSameOrder(playlist) : true)) {
            state.shuffle();
         }
      }
      
      updateShuffleIndicator(shuffleMode);
      SharedPreferences prefs = this.getSharedPreferences(SAVED_AUDIO_ACTIVITY_DATA,
            Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
            editor.commit();
         }
      }
      
      if (toastMessage != null && toastMessage.length() > 0) {
         showToast(toastMessage);
      }
   }
   
   private void updateRepeatIndicator(RepeatMode type) {
      ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
      if (imageView == null) {
         return;
      }
      
      switch (type) {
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
   
   /**
    * Sets the mode on the service and on this list, shows it on the indicator and stores its name.
    */
   private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }
      
      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }
      
      updateRepeatIndicator(repeatMode);
      SharedPreferences prefs = this.getSharedPreferences(SAVED_AUDIO_ACTIVITY_DATA,
            Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString(PREF_REPEAT_MODE, repeatMode.name());
            editor.commit();
         }
      }
      
      if (toastMessage != null && toastMessage.length() > 0) {
         showToast(toastMessage);
      }
   }
   
   /**
    * Empty or null messages are ignored.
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
    * Reads the stored name, defaulting to OFF; valueOf returns a constant or throws, so the
    * fallbacks below only run when no preferences object is returned.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode result = null;
      SharedPreferences savedAudioActivityData = getSharedPreferences(SAVED_AUDIO_ACTIVITY_DATA,
            Context.MODE_PRIVATE);
      if (savedAudioActivityData != null) {
         String value = savedAudioActivityData.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());
         result = RepeatMode.valueOf(value);
      }
      
      if (result == null) {
         if (playlist != null) {
            result = playlist.getRepeatMode();
         } else if (audioService != null) {
            result = audioService.getRepeatMode();
         } else {
            result = RepeatMode.OFF;
         }
      }
      
      return result;
   }
   
   /**
    * Reads the stored name, defaulting to SEQUENTIAL; the fallbacks below only run when no
    * preferences object is returned.
    */
   final PlaylistMode getShuffleMode() {
      PlaylistMode result = null;
      SharedPreferences savedAudioActivityData = getSharedPreferences(SAVED_AUDIO_ACTIVITY_DATA,
            Context.MODE_PRIVATE);
      if (savedAudioActivityData != null) {
         String value = savedAudioActivityData.getString(PREF_PLAYLIST_MODE,
               PlaylistMode.SEQUENTIAL.name());
         result = PlaylistMode.valueOf(value);
      }
      
      if (result == null) {
         if (playlist != null) {
            result = playlist.getPlaylistMode();
         } else if (audioService != null) {
            result = audioService.getPlaylistMode();
         } else {
            result = PlaylistMode.SEQUENTIAL;
         }
      }
      
      return result;
   }
   
   /**
    * Pause shows instead of play only when playing and the service is on this playlist; the two
    * buttons are always set to opposite visibility.
    */
   private void updatePlayPauseButtons(boolean isPlaying) {
      boolean isMatch = isPlaying && isServicePlayingPlaylist();
      
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }

      if (playButton != null) {
         if (isMatch) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      
      if (pauseButton != null) {
         if (isMatch) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }
}
