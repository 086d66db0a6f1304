/*
 * Runs a screen that lists one audio playlist and drives playback through a bound AudioService,
 * keeping play/pause buttons, seek bar, times, title and the shuffle and repeat indicators in step
 * with it. The playlist is built straight from resource arrays or, when it is expandable, loaded
 * and expanded by Audio41448_PlaylistManager, which returns the result through its static current
 * playlist plus a broadcast. onStart binds the service and registers three receivers, and onStop
 * undoes both. The service receiver touches the views only while the service plays this screen's
 * playlist. Shuffle and repeat modes live in shared preferences and are copied onto both the local
 * playlist and the service's playlist. Track info is fetched by a background task behind a
 * progress dialog and then shown in a second dialog.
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

public class Audio41448 extends SherlockListActivity implements View.OnClickListener
   {
	/**
	 * Dialog ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
	 * runs again on every show, which is where the track info views are filled and the info task
	 * is started.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	/**
	 * Theme index, looked up in onCreate only while it is still -1. It is then reused for the
	 * action bar and for the app name in share text.
	 */
	int themeIndex = -1;
	/**
	 * Playlist backing the list. It is null until onCreate builds it or PlaylistManagerReceiver
	 * hands one over, so nearly every method tests it before use.
	 */
	Playlist playlist;
   /**
    * Read from PodcastPreferences in onStart. The intents and service calls in this class pass
    * player type 0 directly rather than this value.
    */
   private PlayerType playerType = PlayerType.STREAM;
   private static HomeAsUpChecker actionBarHelper = new HomeAsUpChecker();
   private static final String SHARE_HISTORY_FILE = "share_history.xml";
   /**
    * Added to list row positions to turn them into playlist indexes, in onListItemClick,
    * onCreateContextMenu and onContextItemSelected.
    */
   private int listOffset;
   private TextView trackTitleView;
   TextView currentTimeView;
   private TextView totalTimeView;
   /**
    * Cancelled and dropped in onStop, so no task outlives the visible screen.
    */
   private CacheRefreshTask22 refreshTask;
   /**
    * Bound service, null until the connection reports in and again after onDestroy. Every use is
    * guarded by a null check or by isPlayingPlaylist.
    */
   AudioService audioService;
   private AudioServiceReceiver audioServiceReceiver;
   private SetRingtoneReceiver ringtoneReceiver;
   private PlaylistManagerReceiver playlistReceiver;
   private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
   private static final String TRACK_INFO_KEY = "GettingTrackInfo";
   private static final String STATUS_KEY = "StatusText";
   private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
   private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
   private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
   private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
   private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
   private static final String PREF_CURRENT_POSITION = "currentTrack";
   private static final String PREF_STATE = "playerState";
   /**
    * Last text given to setTrackTitle, kept even when the title view is missing. It is saved in
    * the instance state and compared against the no_track string by the receiver before the title
    * is blanked.
    */
   String statusText;
   /**
    * List scroll state carried from onRestoreInstanceState to onResume, applied there once and
    * then cleared.
    */
   private Parcelable listState;
   /**
    * Values shown by the track info dialog. They are saved and restored with the instance, so a
    * recreated dialog can refill, and onPrepareDialog hides every section whose value is null or
    * empty.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Vertical scroll of the track info scroll view. It is captured in onSaveInstanceState only
    * while the dialog shows, and is restored with a default of 0.
    */
   int trackInfoScrollY;
   private View trackInfoView;
   /**
    * Item whose info was requested. A saved non-null value marks the track info as being restored,
    * and onCreate then passes a max age of 0 when loading the playlist.
    */
   AudioItem trackInfoItem;
   boolean showingTrackInfo;
   /**
    * Set to true when the framework asks for a non-configuration instance and reset to false in
    * onPause.
    */
   private boolean retainingConfig;
   /**
    * Refresh action item. It stays null until onCreateOptionsMenu finds it, and it is kept null
    * when needRefreshAction is false, so the spinner calls must test it.
    */
   private MenuItem refreshMenuItem;
   /**
    * True when the spinner was requested before the refresh item existed. onCreateOptionsMenu
    * replays it, and it survives recreation through the saved bundle.
    */
   private boolean progressPending;
   /**
    * Whether the options menu keeps its refresh item. onCreate sets it for expandable playlists
    * and it is restored from the bundle.
    */
   private boolean needRefreshAction;
   /**
    * True when the playlist comes through the playlist manager rather than straight from
    * resources. That in turn decides the onRestart reload and the save in onStop.
    */
   private boolean playlistExpandable;
   AsyncLoadTask playlistLoader;
   /**
    * When true, the next refreshListView that finds a bound service plays track 0, as long as the
    * service is idle or stopped on another playlist, and then clears this flag.
    */
   boolean playlistPending;
   TrackInfoTask2 trackInfoTask;
   SeekBar seekBar;
   /**
    * Seeds shareAllowed and shareVisible. The ringtone, notification and alarm flags start false,
    * so the context menu adds those entries only after a flag turns true.
    */
   private static boolean defaultEnabled = true;
   private boolean ringtoneAllowed = false;
   private boolean notificationAllowed = false;
   private boolean alarmAllowed = false;
   private boolean shareAllowed = defaultEnabled;
   private boolean shareVisible = defaultEnabled;
	boolean stateReady, flag = false;
   private Toast toast = null;
   /**
    * serviceConnected means the connection is up, and serviceBinding marks a bindService call
    * still in flight. onStart binds only when both are false, so the service is never bound twice.
    */
   boolean serviceConnected = false;
   private boolean serviceBinding = false;
	/**
	 * Posts the track info error runnables from onPrepareDialog so that they run after the current
	 * dialog callback has returned.
	 */
	private final Handler handler = new Handler();
   /**
    * Display rotation captured at the end of onCreate.
    */
   private int displayRotation = -1;
   /**
    * The same connection object is used for bindService and unbindService, because Android unbinds
    * by ServiceConnection identity.
    */
   private ServiceConnection audioConnection = new PlaybackServiceConnection12(this);
	AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnection16(this);
	private ImageView backgroundImageView;
	/**
	 * Started when playback pauses (and by refreshPlayPauseState), stopped on the Playing, Stopped
	 * and Preparing states and in onDestroy.
	 */
	ProgressTimer playbackTimer = new ProgressTimer(new BlinkIndicatorRunnable2(this));
	private ImageButton playButton;
	private ImageButton pauseButton;
   /**
    * Posted on the seek bar with a 1000 ms delay by updateSeekBar whenever the service is playing.
    */
   Runnable progressUpdater = new ProgressUpdateRunnable7(this);

	/**
	 * Stores the list scroll, the track info dialog state and the refresh flags, so onCreate can
	 * rebuild the screen after recreation. The dialog's scroll offset comes from its live scroll
	 * view, and only while the dialog shows.
	 */
	@Override
   public void onSaveInstanceState (Bundle bundle)
      {
      super.onSaveInstanceState(bundle);
      listState = this.getListView().onSaveInstanceState();
      bundle.putParcelable("listState", listState);
      // Written only when non-null. On restore, getParcelable then returns null and the track info
      // counts as restored only if showingTrackInfo is set.
      if (trackInfoItem != null)
         bundle.putParcelable(TRACK_INFO_KEY, trackInfoItem);
      bundle.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
      // Without a showing dialog no scroll offset is stored, and onCreate reads the default 0.
      if (showingTrackInfo)
         if (trackInfoView != null)
            {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null)
               {
               trackInfoScrollY = v.getScrollY();
               bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
               }
            }
      bundle.putString("TrackInfoTitle", trackInfoTitle);
      bundle.putString("TrackInfoAlbum", trackInfoAlbum);
      bundle.putString("TrackInfoArtist", trackInfoArtist);
      bundle.putString("TrackInfoYear", trackInfoYear);
      bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
      bundle.putString("TrackInfoDescription", trackInfoDescription);
      bundle.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, progressPending);
      bundle.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
      bundle.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
      bundle.putString(STATUS_KEY, statusText);
      }

   /** {@inheritDoc} */
	@Override
   protected void onRestoreInstanceState (Bundle bundle)
      {
      super.onRestoreInstanceState(bundle);
      listState = bundle.getParcelable("listState");
      }
   
   @Override
   protected void onResume ()
      { 
      super.onResume();
      // Applied once and cleared, so a later resume that has no saved state keeps the current
      // scroll position.
      if (listState != null)
         {
         this.getListView().onRestoreInstanceState(listState);
         listState = null;
         }
      ActivityTracker.onResume(this); 
      }

	/**
	 * Flags the recreation before the framework returns its retained object.
	 */
	@Override
   public Object onRetainNonConfigurationInstance ()
      {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
      }

   /**
    * Runs only for expandable playlists and rereads the manager's status. EXPANDED triggers a new
    * expand, and SAVED reloads the saved copy with a max age of 24 × 60 × 60 × 1000 = 86,400,000
    * ms. Any other status leaves the playlist alone.
    */
   @Override
   protected void onRestart ()
      {
      super.onRestart();
      if (playlistExpandable)
         {
         ActivityTracker.onRestart();
         PlaylistStatus status = Audio41448_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED)
            expandPlaylist();
         else if (status == PlaylistStatus.SAVED)
            loadPlaylist(24l * 60l * 60l * 1000l);
         }
      }

	/**
	 * Builds the share line "title (album, artist, year)", leaving out empty parts and adding the
	 * URI for downloadable items. For example, title "T", album "A", no artist and year "Y" give
	 * "T (A, Y)", and a downloadable item then adds " " plus its URI. An item with no title falls
	 * back to its URI, and a null item leaves the text empty, all wrapped by the listening_to
	 * string.
	 */
	private String getListeningText (AudioItem item)
      {
      String text = "";
      if (item != null)
         {
         text = item.getTitle();
         if ((text != null) && (text.length() > 0))
            {
            String b = item.getAlbum();
            String ca = item.getArtist();
            String al = item.getYear();
            boolean hb = (b != null) && (b.length() > 0);
            boolean hca = (ca != null) && (ca.length() > 0);
            boolean hal = (al != null) && (al.length() > 0);
            // The parentheses open and close under the same test, so they are added only when at
            // least one part is present.
            if (hb || hca || hal)
               text += " (";
            if (hb)
               {
               text += b;
               if (hca)
                  text += ", " + ca;
               if (hal)
                  text += ", " + al;
               }
            else if (hca)
               {
               text += ca;
               if (hal)
                  text += ", " + al;
               }
            else if (hal)
               text += al;
            if (hb || hca || hal)
               text += ")";
            if (item.isDownloadable())
               {
               if (text.length() > 0)
                  text += " ";
               text += item.getUri();
               }
            }
         else
            {
            // With no title, the URI stands in, and a null or empty URI becomes the empty string.
            text = item.getUri();
            if ((text == null) || (text.length() == 0))
               text = "";
            }
         }
      return this.getString(R.string.listening_to, text);
      }

   /**
    * Asks SetRingtoneService to install a playlist track as a ringtone, notification or alarm
    * sound. The request is sent only when external storage is mounted, a playlist exists, the
    * index is valid, the item is not a live stream, and (for TYPE_RINGTONE only) the device has
    * telephony. Each failed check shows its own long toast instead.
    */
   private void setAsRingtone (int selected, int type)
      {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
         {
         if (playlist != null)
            {
            AudioItem item = null;
            // An invalid index leaves item null, which leads to the could-not-get-selected-item
            // toast.
            if (playlist.isValidIndex(selected))
               item = playlist.getItem(selected);
            if (item != null)
               if (!item.getType().isLiveStream())
                  if (hasTelephony() || (type != RingtoneManager.TYPE_RINGTONE))
                     {
                     // The service receives the item, the playlist folder and the ringtone type as
                     // extras.
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                     intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER",
                           playlist.getFolder());
                     intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                     this.startService(intent);
                     }
                  else
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               else
                  Toast.makeText(this,
                     this.getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                     Toast.LENGTH_LONG).show();
            else
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      else
         Toast.makeText(this,
            this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
            Toast.LENGTH_LONG).show();
      }

   /**
    * Asks the playlist manager to read the saved playlist file, passing the greatest age in
    * milliseconds it may have. The outcome returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
    * broadcast, which PlaylistManagerReceiver handles, the latter by expanding.
    */
   private void loadPlaylist (long maxAge)
      { 
      Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.action.LOAD",
            null, this, Audio41448_PlaylistManager.class);
      intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
            "Audio41448_playlist.json");
      intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      this.startService(intent);
      }

   /**
    * Records the text in statusText even when no view exists yet. The title view is looked up
    * lazily and cached until playTrack or onStop clears the cache.
    */
   final void setTrackTitle (String text)
      {
      statusText = text;
      if (trackTitleView == null)
         trackTitleView = (TextView)this.findViewById(R.id.track_title);
      if (trackTitleView != null)
         trackTitleView.setText(text);
      }

	/**
	 * Looks the total time view up on first use and caches it, and does nothing if the layout has
	 * no such view.
	 */
	private void setTotalTimeText (String text)
      {
      if (totalTimeView == null)
         totalTimeView = (TextView)this.findViewById(R.id.time_total);
      if (totalTimeView != null)
         totalTimeView.setText(text);
      }

   /**
    * Maps a RingtoneManager type to its display name for toasts. Any other value throws
    * IllegalArgumentException, so callers must pass one of the three constants.
    */
   private String getRingtoneTypeName (int ringtoneType)
      {
      switch (ringtoneType)
         {
         case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
         case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
         case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
         default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
         }
      }

	/**
	 * Same lazy lookup as the title. The cache is never cleared in this class, and the receiver
	 * reads currentTimeView directly.
	 */
	void setCurrentTimeText (String text)
      {
      if (currentTimeView == null)
         currentTimeView = (TextView)this.findViewById(R.id.time_current);
      if (currentTimeView != null)
         currentTimeView.setText(text);
      }

   /** Returns whether the cache service holds a local copy of the given track. */
   final boolean isCached (String uri)
      {
      // No bound cache service, or a null or empty URI, gives false without touching the file
      // system.
      return (cacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(cacheService.getPath(uri)).exists();
      }

   /**
    * Requests a fresh expansion of the playlist from the track resource arrays. The playlist
    * handed to the manager carries this screen's id, load mode, stored shuffle and repeat modes
    * and owner, while the track resource ids travel in the intent. SAVE_AFTER_EXPANDING makes the
    * manager save the result, and the refresh spinner stays up until PLAYLIST_EXPANDED or
    * ERROR_EXPANDING arrives.
    */
   final void expandPlaylist ()
      { 
      Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.action.EXPAND",
            null, this.getApplicationContext(), Audio41448_PlaylistManager.class);
      Playlist temp = new PlaylistBuilder(this)
            .setId("Audio41448/playlist_352942_214224_41448")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(this.getShuffleMode())
            .setRepeatMode(this.getRepeatMode())
            .setOwner(this.getClass().getName())
            .build();
      // If the builder returns null, nothing is sent. A toast explains this and the list is
      // redrawn with whatever playlist it already has.
      if (temp != null)
         {
         // The static current playlist must be set before startService, because the manager works
         // on that object.
         Audio41448_PlaylistManager.setCurrentPlaylist(temp);
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID",
               R.array.Audio41448_track_files);
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Audio41448_track_titles);
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Audio41448_track_descriptions);
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Audio41448_track_types);
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
               "Audio41448_playlist.json");
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(intent);
         showRefreshProgress();
         }
      else
         {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshListView(this.getListView());
         }
      } 

   /**
    * Reads the stored repeat mode name, defaulting to OFF when the key is absent.
    * RepeatMode.valueOf throws on a name that matches no constant. The fallback to the playlist,
    * then the service, then OFF applies only when the preferences object is null.
    */
   final RepeatMode getRepeatMode ()
      {
      RepeatMode result = null;
      SharedPreferences pref = this.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
      if (pref != null)
         {
         String value = pref.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name());
         result = RepeatMode.valueOf(value);
         }
      if (result == null)
         {
         if (playlist != null)
            result = playlist.getRepeatMode();
         else if (audioService != null)
            result = audioService.getRepeatMode();
         else
            result = RepeatMode.OFF;
         }
      return result;
      }

   /**
    * Same scheme as getRepeatMode. The stored name defaults to SEQUENTIAL, and the playlist and
    * service are consulted only when the preferences object is null.
    */
   final PlaylistMode getShuffleMode ()
      {
      PlaylistMode result = null;
      SharedPreferences pref = this.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
      if (pref != null)
         {
         String value = pref.getString(PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name());
         result = PlaylistMode.valueOf(value);
         }
      if (result == null)
         {
         if (playlist != null)
            result = playlist.getPlaylistMode();
         else if (audioService != null)
            result = audioService.getPlaylistMode();
         else
            result = PlaylistMode.SEQUENTIAL;
         }
      return result;
      }

   /**
    * Only SHUFFLE shows the "on" icon, and every other mode shows "off". The call does nothing
    * when the layout lacks the indicator.
    */
   private void updateShuffleIcon (PlaylistMode mode)
      {
      ImageView shuffle = (ImageView)this.findViewById(R.id.indicator_shuffle);
      if (shuffle != null)
         switch (mode)
            {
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

   /**
    * Applies the mode to the local playlist and to the service's playlist, then updates the icon,
    * stores the mode name and toasts any non-empty message. In shuffle mode the local playlist is
    * shuffled first. The service's playlist is shuffled too, unless it already reports the same
    * order as the local one, for instance when both fields hold one object, which keeps the two in
    * step.
    */
   private void setShuffleMode (PlaylistMode mode, String message)
      {
      if (playlist != null)
         {
         playlist.setPlaylistMode(mode);
         if (mode == PlaylistMode.SHUFFLE)
            playlist.shuffle();
         }
      Playlist temp = null;
      if (audioService != null)
         temp = audioService.getPlaylist();
      if (temp != null)
         {
         temp.setPlaylistMode(mode);
         if (mode == PlaylistMode.SHUFFLE)
            {
            boolean echo = false;
            if (playlist != null)
               echo = temp.hasSameOrder(playlist);
            if (!echo)
               temp.shuffle();
            }
         }
      updateShuffleIcon(mode);
      SharedPreferences pref = this.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
      if (pref != null)
         {
         SharedPreferences.Editor edit = pref.edit();
         if (edit != null)
            {
            edit.putString(PREF_PLAYLIST_MODE, mode.name());
            edit.commit();
            }
         }
      if ((message != null) && (message.length() > 0))
         this.showToast(message);
      }

   /**
    * ONE_TRACK and ALL_TRACKS have their own icons, and OFF and anything else show the "off" icon.
    */
   private void updateRepeatIcon (RepeatMode mode)
      {
      ImageView repeat = (ImageView)this.findViewById(R.id.indicator_repeat);
      if (repeat != null)
         switch (mode)
            {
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

   /**
    * Pushes the mode to the service and the local playlist, redraws the indicator and stores the
    * name under PREF_REPEAT_MODE. Menu callers pass a null message so nothing is shown, while
    * indicator taps pass text for a toast.
    */
   private void setRepeatMode (RepeatMode mode, String message)
      {
      if (audioService != null)
         audioService.setRepeatMode(mode);
      if (playlist != null)
         playlist.setRepeatMode(mode);
      updateRepeatIcon(mode);
      SharedPreferences pref = this.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
      if (pref != null)
         {
         SharedPreferences.Editor edit = pref.edit();
         if (edit != null)
            {
            edit.putString(PREF_REPEAT_MODE, mode.name());
            edit.commit();
            }
         }
      if ((message != null) && (message.length() > 0))
         this.showToast(message);
      }

	/**
	 * Creates one Toast on first use and then only swaps its text. Quick repeated taps therefore
	 * update a single toast instead of queueing several.
	 */
	private void showToast (String message)
      {
      if ((message != null) && (message.length() > 0))
         {
         if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         if (toast != null)
            {
            toast.setText(message);
            toast.show();
            }
         }
      }

   /**
    * Exactly one of the two buttons is visible. Pause shows only when the service is playing and
    * its playlist is this screen's, so another playlist playing elsewhere still leaves Play
    * visible.
    */
   private void updatePlayPauseButtons (boolean isPlaying)
      {
      boolean state = isPlaying && isPlayingPlaylist();
      if (playButton == null)
         playButton = (ImageButton)this.findViewById(R.id.play);
      if (playButton != null)
         if (state)
            playButton.setVisibility(View.GONE);
         else
            playButton.setVisibility(View.VISIBLE);
      if (pauseButton == null)
         pauseButton = (ImageButton)this.findViewById(R.id.pause);
      if (pauseButton != null)
         if (state)
            pauseButton.setVisibility(View.VISIBLE);
         else
            pauseButton.setVisibility(View.GONE);
      }

   /**
    * True only when the service is bound, a local playlist exists and the service's playlist
    * passes isSamePlaylist. This gate guards the seek bar, the transport buttons and every service
    * broadcast handled here.
    */
   final boolean isPlayingPlaylist ()
      {
      return ((audioService != null) && (playlist != null)
                  && playlist.isSamePlaylist(audioService.getPlaylist()));
      }

   /**
    * A missing TelephonyManager counts as telephony present. Only PHONE_TYPE_NONE reports a device
    * without a phone.
    */
   private boolean hasTelephony ()
      {
      TelephonyManager manager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
      return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
      }

   /**
    * Picks the share text in order of preference. First comes the service's now-playing text,
    * unless it is empty or the no_track string, followed by the URI of a downloadable current
    * item. Next is the local current item through getListeningText. Last is "listening to" with
    * the app name. The service branch wins whenever it has a track, even if its text is unusable
    * and the URI is not downloadable, and in that case the app name line is used.
    */
   private Intent createShareIntent ()
      {
      String message = "";
      if ((audioService != null) && audioService.hasTrack())
         {
         String track = audioService.getNowPlayingText();
         if ((track != null) && (track.length() > 0)
                 && !track.equals(this.getString(R.string.no_track)))
            message = this.getString(R.string.listening_to, track);
         AudioItem remote = audioService.getCurrentItem();
         if (remote != null)
            if (remote.isDownloadable())
               {
               if (message.length() > 0)
                  message += " ";
               message += remote.getUri();
               }
         }
      else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
         {
         AudioItem item = playlist.getCurrentItem();
         message = getListeningText(item);
         }
      if (message.length() == 0)
         message = this.getString(R.string.listening_to,
               ActionBarHelper.getAppName(this, themeIndex));
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, message);
      return intent;
      }

   /**
    * With no refresh item yet, for example before the options menu is created, the spinner is
    * deferred through progressPending for onCreateOptionsMenu to apply.
    */
   private void showRefreshProgress ()
      {
      if (refreshMenuItem != null)
         {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
         }
      else
         progressPending = true;
      }

   /**
    * Also clears progressPending, so a later menu creation does not bring back a spinner that was
    * already dismissed.
    */
   final void hideRefreshProgress ()
      {
      if (refreshMenuItem != null)
         refreshMenuItem.setActionView(null);
      progressPending = false;
      }

   /**
    * Syncs the seek bar, the times and the buttons with the service. The bar is enabled only while
    * the service plays this playlist and is disabled otherwise. It is looked up afresh on each
    * call because onStop drops the cached reference.
    */
   final void updateSeekBar ()
      {
      seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      if (seekBar != null)
         if ((audioService != null) && isPlayingPlaylist())
            {
            seekBar.setEnabled(true);
            if (audioService.hasTrack())
               {
               seekBar.setMax(audioService.getDuration());
               // The title is pulled from the service only when the view cache is empty, as after
               // playTrack or onStop. A title already set by a broadcast is therefore not
               // overwritten.
               if (trackTitleView == null)
                  setTrackTitle(audioService.getNowPlayingText());
               int position = audioService.getPosition();
               // A position of -1 means the service has none yet, so the bar and the time show 0
               // and "0:00".
               if (position != -1)
                  {
                  seekBar.setProgress(position);
                  setCurrentTimeText(TimeFormatter.format(position));
                  }
               else
                  {
                  seekBar.setProgress(0);
                  setCurrentTimeText("0:00");
                  }
               int total = audioService.getDuration();
               if (total != -1)
                  setTotalTimeText(TimeFormatter.format(total));
               else
                  setTotalTimeText("0:00");   
               // The one-second follow-up is scheduled only while playing. A paused track keeps a
               // still bar until the next state broadcast.
               if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
               }
            else
               seekBar.setProgress(0);
            // A fresh listener is attached on every call.
            seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener22(this));
            updatePlayPauseButtons(audioService.isPlaying());
            }
         else
            seekBar.setEnabled(false);
      } 

   /**
    * The playlist is published through the manager's static slot before the SAVE intent is sent,
    * and the manager saves that object to the JSON file named in the intent.
    */
   final void savePlaylist ()
      {
      Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.action.SAVE",
            null, this, Audio41448_PlaylistManager.class);
      intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
            "Audio41448_playlist.json");
      Audio41448_PlaylistManager.setCurrentPlaylist(playlist);
      this.startService(intent);
      }

    /**
     * Attaches the adapter on the first call and afterwards only swaps its playlist. It then
     * restores the scroll position saved by savePlaylistPosition and runs any pending start of
     * track 0.
     */
    private void refreshListView (ListView list)
      { 
      if (list != null)
         {
         if (this.getListAdapter() == null)
            setListAdapter(new PlaylistAdapter(this, playlist,
               R.layout.audio_list_row_audio41448));
         else
            {
            PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
            if (adapter != null)
               adapter.setPlaylist(playlist);
            }
         // These activity-private preferences hold the listIndex and listTop pair written by
         // savePlaylistPosition, and both default to 0, which is the top of the list.
         SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
         if (prefs != null)
            {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
            }
         // The pending start waits for both a playlist and a service. It plays track 0 only if the
         // service is idle, or stopped on a different playlist. Either way the flag is cleared, so
         // a start is attempted at most once.
         if (playlistPending && (playlist != null) && (audioService != null))
            {
            boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isIdle()
                    || (audioService.isStopped() && !isPlaying))
               playTrack(0);
            playlistPending = false;
            }
         }
      }

   /**
    * Makes the row the playlist's current index, gives the playlist to the service and sends a
    * play intent carrying the index. The track is read through the list adapter, so the adapter
    * must already be set, as refreshListView does, and adapter positions must equal playlist
    * indexes. Without a bound service, nothing is sent.
    */
   private void playTrack (int index)
      { 
      if (playlist != null)
         playlist.setCurrentIndex(index);
      AudioItem track = (AudioItem)this.getListAdapter().getItem(index);
      if (track != null)
         {
         if (audioService != null)
            {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
            audioService.getClass());
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing the cached title view lets the next updateSeekBar pull the new now-playing
            // text.
            trackTitleView = null;
            // When not yet connected, the same play intent is used to bind, and serviceBinding
            // keeps onStart from binding again. When connected, the seek bar is synced
            // immediately.
            if (!serviceConnected)
               {
               serviceBinding = true;
               bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
               }   
            else
               updateSeekBar(); 
            }
         }
      } 

   /** Hands a freshly loaded playlist to the audio service, keeping the service's current track selected. */
   private void syncServicePlaylist (Playlist loaded)
      {
      // Does nothing without a bound service or a loaded playlist. When the service already holds
      // a playlist, its state is copied to the loaded one before the service switches to the
      // loaded one.
      if ((audioService != null) && (loaded != null))
         {
         Playlist playing = audioService.getPlaylist();
         if (playing != null)
            {
            Playlist.checkState();
            // When the service holds this screen's own playlist object, its current index is used
            // as it stands and no matching is done.
            if (playing != playlist)
               {
               // A service playing a different playlist is left untouched, and the early return
               // also skips setPlaylist.
               if (!playing.isSamePlaylist(loaded))
                  return;
               int index = playing.getCurrentIndex();
               // The service playlist's index is trusted only when the item at that index is the
               // service's current item. For example, if index 3 no longer holds the playing
               // track, the loaded playlist is searched for that item, then for its URI, and -1
               // results when nothing matches.
               if ((index == -1)
                       || !AudioItem.isSame(playing.getItem(index), audioService.getCurrentItem()))
                  {
                  AudioItem remote = audioService.getCurrentItem();
                  if (remote != null)
                     {
                     index = loaded.indexOf(remote);
                     if (index == -1)
                        index = loaded.indexOfUri(remote.getUri());
                     }
                  else
                     index = -1;
                  }
               // An index that is not valid in the loaded playlist, such as -1, leaves its current
               // index as it was.
               if (loaded.isValidIndex(index))
                  loaded.setCurrentIndex(index);
               }
            loaded.setPlaybackState(audioService.getState());
            }
         audioService.setPlaylist(loaded);
         audioService.setPlayerType(0);
         }
      }

	public static class AudioCacheServiceReceiver
            extends BroadcastReceiver
      {
      Audio41448 activity;
      
      @Override
      public void onReceive (Context context, Intent intent)
         {
         }
      }// end of AudioCacheServiceReceiver class

	/**
	 * Audio service receiver.
	 */
	public class AudioServiceReceiver
            extends BroadcastReceiver
      {
      final Audio41448 activity;

      public AudioServiceReceiver (Audio41448 activity)
         {
       super();
         this.activity = activity;
         }

      /**
       * Drops every broadcast unless the service plays this screen's playlist. That keeps another
       * playlist's progress and titles off these views.
       */
      @Override
      public void onReceive (Context context, Intent intent)
         {
         final String action = intent.getAction();
         if (activity.isPlayingPlaylist())
            {
            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action))
               {
               String state = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
               int playerType = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
               // The STATE extra must name a PlaybackState constant, because valueOf throws
               // otherwise. States without a case here still reach the adapter refresh below.
               switch (PlaybackState.valueOf(state))
                  {
                  // Playing re-syncs the bar, which also schedules the progress update, shows
                  // Pause, stops the timer and makes the current time visible again.
                  case Playing:
                     activity.updateSeekBar();
                     activity.updatePlayPauseButtons(true);
                     if (activity.playbackTimer != null && activity.currentTimeView != null)
                        {
                        activity.playbackTimer.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                     break;
                  // Paused shows Play and starts the timer on the current time view.
                  case Paused:
                     activity.updatePlayPauseButtons(false);
                     if (activity.playbackTimer != null)
                        activity.playbackTimer.start();
                     break;
                  // The cached seek bar is null after onStop until updateSeekBar runs, so it is
                  // looked up here before being reset to 0.
                  case Stopped:
                     if (activity.seekBar == null)
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                     if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                     activity.setCurrentTimeText("0:00");
                     activity.updatePlayPauseButtons(false);
                     if (activity.playbackTimer != null && activity.currentTimeView != null)
                        {
                        activity.playbackTimer.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                     // The title is blanked unless it already shows no_track, in which case the
                     // placeholder stays.
                     if ((activity.statusText != null) && !activity.statusText.equals(
                             activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                     break;
                  // Preparing shows the new now-playing text and the Pause button, and resets the
                  // time to 0:00 before the track has a position.
                  case Preparing:
                     if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                     activity.updatePlayPauseButtons(true);
                     if (activity.playbackTimer != null && activity.currentTimeView != null)
                        {
                        activity.playbackTimer.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                     if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                     activity.setCurrentTimeText("0:00");
                     break;
                  }
               // Every handled state change redraws the rows so their per-track display follows
               // the service.
               BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
               if (adapter != null)
                  adapter.notifyDataSetChanged();
               }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action))
               {   
               // Uses only the cached bar, so a position that arrives while it is null is skipped
               // until the next updateSeekBar.
               if (activity.seekBar != null)
                  {            
                  int seekpos = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
                  activity.seekBar.setProgress(seekpos);
                  activity.setCurrentTimeText(TimeFormatter.format(seekpos));
                  }
               }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
               {
               // An empty text becomes no_track. A real text arriving while the service is stopped
               // becomes blank instead, unless the title shows no_track, which matches what the
               // Stopped case does.
               String newText = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
               if ((newText == null) || (newText.length() == 0))
                  newText = activity.getString(R.string.no_track);
               else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)
                  && (activity.statusText != null) && !activity.statusText
                  .equals(activity.getString(R.string.no_track)))
                  newText = "";
               activity.setTrackTitle(newText);
               }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action))
               {
               }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action))
               {
               // A non-null error message replaces the title, and a null one leaves the title
               // unchanged.
               String errorText = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
               if (errorText != null)
                  activity.setTrackTitle(errorText);
               }
            }
         }
      }// end of AudioServiceReceiver class 

	/**
	 * Ringtone receiver.
	 */
	public class SetRingtoneReceiver
            extends BroadcastReceiver
      {
      final Audio41448 activity;

      public SetRingtoneReceiver (Audio41448 activity)
         {
       super();
         this.activity = activity;
         }

      @Override
      public void onReceive (Context context, Intent intent)
         {
         final String action = intent.getAction();
         if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) 
            {  
            }
         else if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action))
            { 
            }
         }
      }// end of SetRingtoneReceiver class 

	/**
	 * The info dialog is refilled from the trackInfo fields on each show. The progress dialog
	 * starts the fetch that produces those fields, and the about dialog only refreshes its
	 * analytics notice.
	 */
	@Override
   protected void onPrepareDialog (int id, Dialog dialog)
      {
      super.onPrepareDialog(id, dialog);
      if (id == TRACK_INFO_DIALOG)
         {
         // The views are filled only while the info dialog is flagged as showing and its view has
         // been inflated by onCreateDialog.
         if (showingTrackInfo && (trackInfoView != null))
            {
            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleText != null)
               if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                  titleText.setText(trackInfoTitle);
               else
                  titleText.setText(this.getString(R.string.track_has_no_title));
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            // Each of the artist, album, year, shoutcast and description sections has a heading, a
            // rule line and a text view. All three are shown together for a non-empty value and
            // hidden together otherwise, so empty sections leave no gap.
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
               {
               if (artistHeading != null)
                  artistHeading.setVisibility(View.VISIBLE);
               if (artistLine != null)
                  artistLine.setVisibility(View.VISIBLE);
               if (artistText != null)
                  {
                  artistText.setText(trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
                  }
               }
            else
               {
               if (artistHeading != null)
                  artistHeading.setVisibility(View.GONE);
               if (artistLine != null)
                  artistLine.setVisibility(View.GONE);
               if (artistText != null)
                  artistText.setVisibility(View.GONE);
               }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
               {
               if (albumHeading != null)
                  albumHeading.setVisibility(View.VISIBLE);
               if (albumLine != null)
                  albumLine.setVisibility(View.VISIBLE);
               if (albumText != null)
                  {
                  albumText.setText(trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
                  }
               }
            else
               {
               if (albumHeading != null)
                  albumHeading.setVisibility(View.GONE);
               if (albumLine != null)
                  albumLine.setVisibility(View.GONE);
               if (albumText != null)
                  albumText.setVisibility(View.GONE);
               }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
               {
               if (yearHeading != null)
                  yearHeading.setVisibility(View.VISIBLE);
               if (yearLine != null)
                  yearLine.setVisibility(View.VISIBLE);
               if (yearText != null)
                  {
                  yearText.setText(trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
                  }
               }
            else
               {
               if (yearHeading != null)
                  yearHeading.setVisibility(View.GONE);
               if (yearLine != null)
                  yearLine.setVisibility(View.GONE);
               if (yearText != null)
                  yearText.setVisibility(View.GONE);
               }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
               {
               if (shoutcastHeading != null)
                  shoutcastHeading.setVisibility(View.VISIBLE);
               if (shoutcastLine != null)
                  shoutcastLine.setVisibility(View.VISIBLE);
               if (shoutcastText != null)
                  {
                  shoutcastText.setText(trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
                  }
               }
            else
               {
               if (shoutcastHeading != null)
                  shoutcastHeading.setVisibility(View.GONE);
               if (shoutcastLine != null)
                  shoutcastLine.setVisibility(View.GONE);
               if (shoutcastText != null)
                  shoutcastText.setVisibility(View.GONE);
               }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)trackInfoView.findViewById(
                    R.id.description_text);
            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
               {
               if (descriptionHeading != null)
                  descriptionHeading.setVisibility(View.VISIBLE);
               if (descriptionLine != null)
                  descriptionLine.setVisibility(View.VISIBLE);
               if (descriptionText != null)
                  {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView)trackInfoView.findViewById(
                          R.id.scrollview);
                  // The scroll is posted to run later, after this pass, once the description text
                  // is in place.
                  if (scrollView != null)
                     scrollView.post(new ScrollToPositionRunnable22(this, scrollView));
                  }
               }
            else
               {
               if (descriptionHeading != null)
                  descriptionHeading.setVisibility(View.GONE);
               if (descriptionLine != null)
                  descriptionLine.setVisibility(View.GONE);
               if (descriptionText != null)
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      else if (id == GETTING_TRACK_INFO_DIALOG)
         {
         // Picks a fetch task by item kind, records it in trackInfoTask so it can be cancelled,
         // and hands the result to a callback bound to this activity and the item.
         AudioItem item = trackInfoItem;
         if (item != null)
            {
            // Live streams are queried through their URI by UrlInfoTask.
            if (item.getType().isLiveStream())
               {
               trackInfoItem = item;
               StreamMetadataCallback3 callback = new StreamMetadataCallback3(this, item);
               UrlInfoTask task = new UrlInfoTask(callback);
               trackInfoTask = task;
               task.execute(item.getUri());
               }
            else
               {
               trackInfoItem = item;
               MediaMetadataCallback callback = new MediaMetadataCallback(this, item);
               // Asset tracks open a file descriptor from the APK assets, under the playlist
               // folder when one is set. With folder "audio" and URI "01.mp3", the path is
               // "audio/01.mp3", and with no folder the URI is used alone.
               if (item.isAsset())
                  {
                  AssetInfoTask task = new AssetInfoTask(callback);
                  trackInfoTask = task;
                  try
                     {
                     String filename = item.getUri();
                     // With no playlist the folder cannot be known, so the same IOException path
                     // runs as for a missing asset.
                     if (playlist == null)
                         throw new IOException("Playlist not loaded");
                     String folder = playlist.getFolder();
                     if ((folder != null) && !"".equals(folder))
                        filename = folder + "/" + filename;
                     task.execute(this.getAssets().openFd(filename));
                     }
                  catch (IOException e)
                     {
                     // The task and item are cleared, so a later save and restore does not fetch
                     // again, and the error is posted to run after this callback.
                     e.printStackTrace();
                     trackInfoTask = null;
                     trackInfoItem = null;
                     if (handler != null)
                        handler.post(new ShowTrackInfoErrorRunnable22(this, item));
                     }
                  }
               else
                  {
                  // Items that are neither live streams nor assets are read from their URI by
                  // FileInfoTask.
                  FileInfoTask task = new FileInfoTask(callback);
                  trackInfoTask = task;
                  task.execute(item.getUri());
                  }
               }
            }
         else
            {
            // With no item there is nothing to fetch, so an error toast is posted and the failure
            // is logged.
            if (handler != null)
               handler.post(new TrackInfoErrorToastRunnable22(this));
            Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
         }
      else if (id == ABOUT_DIALOG)
         AboutDialogs.updateAnalyticsNotice(dialog);
      }

   /**
    * Checks the shuffle and repeat radio items from the stored modes each time the menu is
    * prepared, so the menu matches changes made with the on-screen indicators.
    */
   @Override
   public boolean onPrepareOptionsMenu (Menu menu)
      {
      MenuItem item = menu.findItem(R.id.shuffle_mode);
      if (item != null)
         {
         SubMenu submenu = item.getSubMenu();
         if (submenu != null)
            {
            PlaylistMode mode = this.getShuffleMode();
            // Any mode other than SEQUENTIAL checks the "on" item.
            int menuId = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                    : R.id.shuffle_mode_on;
            item = submenu.findItem(menuId);
            if (item != null)
               item.setChecked(true);
            }
         }
      item = menu.findItem(R.id.repeat_mode);
      if (item != null)
         {
         SubMenu submenu = item.getSubMenu();
         if (submenu != null)
            {
            int menuId = R.id.repeat_mode_off;
            RepeatMode mode = this.getRepeatMode();
            switch (mode)
               {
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
            item = submenu.findItem(menuId);
            if (item != null)
               item.setChecked(true);
            }
         }
      return super.onPrepareOptionsMenu(menu);
      }

	/**
	 * Stores the first visible row and its top offset for refreshListView to restore. For example,
	 * row 12 scrolled 35 px above the list edge is saved as index 12 and top -35. The playlist's
	 * playback state name and current index are also stored when a playlist exists.
	 */
	private void savePlaylistPosition ()
      {
      int index = this.getListView().getFirstVisiblePosition();
      View view = this.getListView().getChildAt(0);
      // An empty list has no child, so the offset defaults to 0.
      int top = view == null ? 0 : view.getTop();
      SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
      if (prefs != null)
         {
         SharedPreferences.Editor edit = prefs.edit();
         if (edit != null)
            {
            edit.putInt("listIndex", index);
            edit.putInt("listTop", top);
            if (playlist != null)
               {
               edit.putString(PREF_STATE, playlist.getPlaybackState().name());
               edit.putInt(PREF_CURRENT_POSITION, playlist.getCurrentIndex());
               }
            edit.commit();
            }
         }
      }

	/**
	 * Inflates the menu, wires or removes the share action, adds the ActionBarHelper items and
	 * keeps the refresh item only when needRefreshAction is set.
	 */
	@Override
   public boolean onCreateOptionsMenu (Menu menu)
      {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if (shareVisible)
         {
         MenuItem menuItem = menu.findItem(R.id.share);
         if (menuItem != null)
            {
            // The share intent is built now, so it reflects the track at menu creation time.
            ShareActionProvider shareAction = (ShareActionProvider)menuItem.getActionProvider();
            shareAction.setShareHistoryFileName(SHARE_HISTORY_FILE);
            shareAction.setShareIntent(createShareIntent());
            }
         }
      else
         menu.removeItem(R.id.share);
      ActionBarHelper.addMenuItems(inflater, menu);
      // A spinner requested before the menu existed is applied here, through progressPending.
      if (needRefreshAction)
         {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressPending)
            showRefreshProgress();
         }
      else
         {
         // The removed item must not be kept, or the spinner calls would act on a detached item.
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
         }
      return super.onCreateOptionsMenu(menu);
      }
   
   @Override
   public void onBackPressed ()
      {
      // ActivityTracker is told before super, which may finish the activity.
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
      }

	@Override
   protected void onUserLeaveHint ()
      {
      AudioService temp = this.audioService;
      }

   /**
    * Handles the transport buttons and the two indicator boxes. Play, Pause and Stop need a bound
    * service. Prev and Next fall back to moving the local playlist when the service is not playing
    * it.
    */
   @Override
   public void onClick (View view)
      {
      if (view != null)
         {
         int id = view.getId();
         if (id == R.id.play)
            {
            // Play hands this playlist to the service and starts at its current index, or at 0
            // when there is no playlist.
            if (audioService != null)
               {
               audioService.setPlaylist(playlist);
               audioService.setPlayerType(0);
               Intent intent = new Intent(audioService.getPlayAction(), null, this,
                       audioService.getClass());
               intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
                       playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
               this.startService(intent);
               Analytics.trackEvent("Audio", "Play", "Audio41448");
               }
            }
         else if (id == R.id.pause)
            {
            if (audioService != null)
               this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
         else if (id == R.id.stop)
            {
            if (audioService != null)
               this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
         else if (id == R.id.prev)
            {
            // When the service plays this playlist it moves the track. Otherwise only the local
            // current index moves, and the rows are redrawn to show it.
            if (isPlayingPlaylist())
               this.startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            else if (playlist != null)
               {
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null)
                  adapter.notifyDataSetChanged();
               }
            else
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         else if (id == R.id.next)
            {
            if (isPlayingPlaylist())
               this.startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            else if (playlist != null)
               {
               playlist.moveToNext(AdvanceReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null)
                  adapter.notifyDataSetChanged();
               }
            else
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         else if (id == R.id.indicator_shuffle_box)
            {
            // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the box toggles
            // between the two.
            if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
               setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
               setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         else if (id == R.id.indicator_repeat_box)
            {
            // Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with a toast
            // naming the new mode.
            RepeatMode mode = getRepeatMode();
            switch (mode)
               {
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
	 * Builds the controls and action bar, restores the saved track info and flags, and then either
	 * builds the playlist from resources or asks the manager to load it. Binding the service and
	 * registering the receivers are left to onStart.
	 */
	@Override
   public void onCreate (Bundle savedInstanceState)
      {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
         {
         ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
         if (stub != null)
            {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1, which is View.NO_ID, lets the controls keep the root id from
            // their own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null)
               stub.setVisibility(View.GONE);
            else
               {
               TextView text = (TextView)inflated.findViewById(R.id.track_title);
               if (text != null)
                  try
                     {
                     int color = ColorParser.parse("#bebebe");
                     text.setTextColor(color);
                     }
                  catch (IllegalArgumentException e)
                     {}
               }
            }
         if (playButton == null)
            playButton = (ImageButton)this.findViewById(R.id.play);
         if (playButton != null)
            playButton.setOnClickListener(this);
         if (pauseButton == null)
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
         if (pauseButton != null)
            pauseButton.setOnClickListener(this);
         ImageButton prev = (ImageButton)this.findViewById(R.id.prev);
         if (prev != null)
            prev.setOnClickListener(this);
         ImageButton next = (ImageButton)this.findViewById(R.id.next);
         if (next != null)
            next.setOnClickListener(this);
         View shuffle_box = this.findViewById(R.id.indicator_shuffle_box);
         if (shuffle_box != null)
            shuffle_box.setOnClickListener(this);
         View repeat_box = this.findViewById(R.id.indicator_repeat_box);
         if (repeat_box != null)
            repeat_box.setOnClickListener(this);     
         }
      Analytics.init((Context)this);
      // The theme is looked up only once per instance.
      if (themeIndex == -1)
         themeIndex = ActionBarHelper.getThemeId((Context)this);
      ActionBar bar = this.getSupportActionBar();
      String title = "list";
      if (bar != null)
         {
         boolean home = actionBarHelper.shouldUseHomeAsUp(this, title);
         ActionBarHelper.setupActionBar(bar, false, home);
         ActionBarHelper.applyTheme(this, bar, themeIndex);
         }
      ListView list = getListView();
      registerForContextMenu(list);
      backgroundImageView = (ImageView)findViewById(R.id.background_image);
      if (backgroundImageView != null)
         ImageLoader.loadImage(backgroundImageView, getResources(),
                 R.drawable.audio41448_background_image);
      boolean restoringTrackInfo = false;
      // The track info fields come back from the bundle. restoringTrackInfo is true when an item
      // was pending or the dialog was showing.
      if (savedInstanceState != null)
         {
         showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
         trackInfoItem = (AudioItem)savedInstanceState.getParcelable(TRACK_INFO_KEY);
         restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString(STATUS_KEY);
         // The saved title is shown at once, before the service reconnects.
         if (statusText != null)
            setTrackTitle(statusText);
         progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
         needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
         playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
         }
      playlistPending = false;
      // When no load is running, expandability is worked out again from the resource arrays.
      if (!Audio41448_PlaylistManager.isLoading(this))
         {
         playlistExpandable = Playlist.isExpandable(this, R.array.Audio41448_track_types, R.array.Audio41448_track_files);
         if (playlistExpandable)
            {
            needRefreshAction = true;
            // The normal max age is 86,400,000 ms (24 h). While track info is shown or being
            // restored, 0 is passed instead.
            loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 24l * 60l * 60l * 1000l
                    : 0l);
            }
         else
            {
            // A non-expandable playlist is built straight from the four resource arrays with the
            // stored modes, and the list is filled right away.
            playlist = new PlaylistBuilder(this).setId("Audio41448/playlist_352942_214224_41448")
                  .setTracks(this, R.array.Audio41448_track_files, R.array.Audio41448_track_titles,
                        R.array.Audio41448_track_descriptions, R.array.Audio41448_track_types)
                  .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                  .setPlaylistMode(this.getShuffleMode())
                  .setRepeatMode(this.getRepeatMode())
                  .setOwner(this.getClass().getName())
                  .build();
            refreshListView(list);
            } 
         }
      else
         {
         // A load already running, for example after a rotation, is not started again, and its
         // broadcast reaches the receiver registered in onStart. The flags are recomputed only
         // without saved state, since otherwise the bundle restored them.
         if (savedInstanceState == null)
            {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio41448_track_types,
                    R.array.Audio41448_track_files);
            needRefreshAction = playlistExpandable;
            }
         // An expansion in progress shows the spinner, deferred until the menu exists.
         if (Audio41448_PlaylistManager.isExpanding(this))
            showRefreshProgress();
         }
      // Volume keys on this screen adjust the music stream.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityTracker.onCreate(this);
      ServiceHelper.init(this);
      Display d = ((WindowManager)this.getSystemService(WINDOW_SERVICE))
              .getDefaultDisplay();
      if (d != null)
         displayRotation = d.getRotation();
      }

	/**
	 * Builds the long-press menu for a list row. The cast holds because the list is the only view
	 * registered for context menus here.
	 */
	@SuppressWarnings ("deprecation")
	@Override
   public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
      {
      super.onCreateContextMenu(menu, view, info);
      AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo)info;
      // The header and the checks use the playlist index, which is the row position plus
      // listOffset.
      int index = cmi.position + listOffset;
      if ((playlist != null) && playlist.isValidIndex(index))
         {
         AudioItem selected = playlist.getItem(index);
         if (selected != null)
            {
            menu.setHeaderTitle(selected.getTitle());
            // Item ids are raw row positions and group ids select the action.
            // onContextItemSelected adds listOffset back. This menu adds groups 1, 2, 3, 4 and 6.
            menu.add(6, cmi.position, 0,
                    R.string.audio_context_menu_track_info);
            }
         else
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         // The ringtone entry also requires telephony, matching the check in setAsRingtone.
         if (ringtoneAllowed)
            if (hasTelephony())
               menu.add(1, cmi.position, 0,
                       R.string.audio_context_menu_ringtone);
         if (notificationAllowed)
            menu.add(2, cmi.position, 0,
                    R.string.audio_context_menu_notification_sound);
         if (alarmAllowed)
            menu.add(3, cmi.position, 0,
                    R.string.audio_context_menu_alarm_sound);
         if (shareAllowed)
            menu.add(4, cmi.position, 0, R.string.audio_context_menu_share);
         }
      }

	/**
	 * Playlist manager broadcast receiver.
	 */
	public class PlaylistManagerReceiver
            extends BroadcastReceiver
      {
      final Audio41448 activity;

      public PlaylistManagerReceiver (Audio41448 activity)
         {
       super();
         this.activity = activity;
         }

      /**
       * Takes the playlist manager's results. Loaded and expanded playlists replace the local one,
       * a failed load triggers an expansion, and only an expansion error clears the spinner.
       */
      @Override
      public void onReceive (Context context, Intent intent)
         {
         String action = intent.getAction();
         boolean doPlay = true;
         if ("com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.broadcast.PLAYLIST_LOADED"
                 .equals(action))
            {
            // doPlay is worked out before the playlist is replaced, comparing the service's
            // playlist with the old local one. It is true only when a service is bound and holds
            // no playlist or the same one.
            doPlay = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // The stored modes are applied to the manager's playlist before it is synced and
            // shown.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            Playlist temp = Audio41448_PlaylistManager.getCurrentPlaylist();
            if (temp != null)
               {
               activity.playlist = temp;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlaylistMode(playlistMode);
               // The service syncs first, so the refreshed rows and the saved copy reflect its
               // current track and state.
               activity.syncServicePlaylist(activity.playlist);
               activity.refreshListView(activity.getListView());
               activity.updateShuffleIcon(activity.getShuffleMode());
               activity.updateRepeatIcon(activity.getRepeatMode());
               // A loaded playlist is saved again through the manager.
               activity.savePlaylist();
               if (doPlay)
                  {
                  // doPlay being true means audioService was non-null when it was computed.
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.setPlayerType(0);
                  }   
               activity.updateSeekBar(); 
               if (activity.audioService != null)
                  if (activity.isPlayingPlaylist())
                     {
                     // A service found paused on this playlist starts the timer, as a Paused
                     // broadcast would.
                     if (activity.audioService.getState() == PlaybackState.Paused)
                        {
                        if (activity.playbackTimer != null)
                           activity.playbackTimer.start();
                        }
                     }
               } 
            }
         else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                 .equals(action))
            activity.expandPlaylist();
         else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                 .equals(action))
            {
            // Same handover as PLAYLIST_LOADED, minus the save, because the expand intent already
            // asked the manager to save after expanding. It then dismisses the spinner.
            doPlay = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            Playlist temp = Audio41448_PlaylistManager.getCurrentPlaylist();
            if (temp != null)
               {
               activity.playlist = temp;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlaylistMode(playlistMode);
               activity.syncServicePlaylist(activity.playlist);
               activity.refreshListView(activity.getListView());
               activity.updateShuffleIcon(activity.getShuffleMode());
               activity.updateRepeatIcon(activity.getRepeatMode());
               if (doPlay)
                  {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.setPlayerType(0);
                  }  
               }
            activity.hideRefreshProgress();
            }
         else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.broadcast.PLAYLIST_SAVED"
                 .equals(action))
            {
            }
         else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.broadcast.ERROR"
                 .equals(action))
            {
            // The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING clears
            // the spinner.
            String value = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
            if (value != null)
               {
               PlaylistStatus status = PlaylistStatus.valueOf(value);
               switch (status)
                  {
                  case ERROR_EXPANDING:
                     activity.hideRefreshProgress();
                     break;
                  default:
                     break;
                  }
               }
            }
         }
      }// end of PlaylistManagerReceiver class 

	/**
	 * Runs the action picked from a row's context menu. The item id holds the row position and the
	 * group id holds the action. Every handled group returns true, and unknown groups return the
	 * superclass result.
	 */
	@Override
   public boolean onContextItemSelected (android.view.MenuItem item)
      {
      boolean result = false;
      int selected = item.getItemId();
      // An id of -1 carries no row and goes straight to the superclass.
      if (selected != -1)
         {
         selected += listOffset;
         switch (item.getGroupId())
            {
            // Groups 1 to 3 test their permission flag again before calling setAsRingtone with the
            // matching RingtoneManager type.
            case 1:
               if (ringtoneAllowed)
                  setAsRingtone(selected, RingtoneManager.TYPE_RINGTONE);
               break;
            case 2:
               if (notificationAllowed)
                  setAsRingtone(selected, RingtoneManager.TYPE_NOTIFICATION);
               break;
            case 3:
               if (alarmAllowed)
                  setAsRingtone(selected, RingtoneManager.TYPE_ALARM);
               break;
            // Shares one row's listening text, falling back to the app name when it is empty.
            // Missing data shows a toast instead.
            case 4:
               if (shareAllowed)
                  {
                  Intent intent = null;
                  if (playlist != null)
                     {
                     AudioItem audioItem = playlist.getItem(selected);
                     if (audioItem != null)
                        {
                        String message = getListeningText(audioItem);
                        if (message.length() == 0)
                           message = this.getString(R.string.listening_to,
                                 ActionBarHelper.getAppName(this, themeIndex));
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                     else
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  else
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  if (intent != null)
                     this.startActivity(intent);
                  }
               break;
            // Storing the item before showDialog lets onPrepareDialog start the matching info
            // task.
            case 6:
               if (playlist != null)
                  {
                  AudioItem audioItem = playlist.getItem(selected);
                  if (audioItem != null)
                     {
                     audioItem.getType().isLiveStream();
                     trackInfoItem = audioItem;
                     this.showDialog(GETTING_TRACK_INFO_DIALOG);
                     }
                  }
               break;
            // Groups 11 and 12 download a non-live downloadable item. Through the bound cache
            // service, the third download argument is true for 11 and false for 12. Through an
            // intent, AUTOPLAY is true for 11 and false for 12.
            case 11:
               if (playlist != null)
                  {
                  AudioItem audioItem = playlist.getItem(selected);
                  if (audioItem != null)
                     if (audioItem.isDownloadable())
                        if (!audioItem.getType().isLiveStream())
                           {
                           if (cacheService != null)
                              cacheService.download(audioItem.getUri(), false, true);
                           else
                              {
                              Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                                      null, this.getApplicationContext(), AudioCacheService.class);
                              intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
                              intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
                              this.startService(intent);
                              } 
                           Analytics.trackEvent("Audio", "Play", "Audio41448");}
                  }
               break;
            case 12:
               if (playlist != null)
                  {
                  AudioItem audioItem = playlist.getItem(selected);
                  if (audioItem != null)
                     if (audioItem.isDownloadable())
                        if (!audioItem.getType().isLiveStream())
                           {
                           if (cacheService != null)
                              cacheService.download(audioItem.getUri(), false, false);
                           else
                              {
                              Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                                      null, this.getApplicationContext(), AudioCacheService.class);
                              intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
                              intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
                              this.startService(intent);
                              } 
                           }
                  }
               break;
            // Cancelling works only through a bound cache service, and there is no intent
            // fallback.
            case 13:
               if ((playlist != null) && (cacheService != null))
                  {
                  AudioItem audioItem = playlist.getItem(selected);
                  if (audioItem != null)
                     cacheService.cancelDownload(audioItem.getUri());
                  }
               break;
            // Groups 14 and 15 both play the row and record a Play event.
            case 14:
               playTrack(selected);
               Analytics.trackEvent("Audio", "Play", "Audio41448");
               break;
            case 15:
               playTrack(selected);
               Analytics.trackEvent("Audio", "Play", "Audio41448");
               break;
            // Pause is sent only when the row is the current track of the playlist the service
            // holds.
            case 16:
               if ((audioService != null) && (playlist != null))
                  {
                  boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selected);
                  if (isPlaying)
                     {
                     audioService.setPlayerType(0);
                     audioService.setAutoPlay(false);
                     Intent intent = new Intent(audioService.getPauseAction(), null, this,
                             audioService.getClass());
                     this.startService(intent);
                     }
                  }
               break;
            // Stop follows the same rule as pause, acting only on the service's current row.
            case 17:
               if ((audioService != null) && (playlist != null))
                  {
                  boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selected);
                  if (isPlaying)
                     {
                     audioService.setPlayerType(0);
                     audioService.setAutoPlay(false);
                     Intent intent = new Intent(audioService.getStopAction(), null, this,
                             audioService.getClass());
                     this.startService(intent);
                     }
                  }
               break;
            // Resets the stored progress for the row. For the service's current track, the service
            // start position is also set to 0. The rows are redrawn only when something was
            // cleared.
            case 18:
               if ((audioService != null) && (playlist != null))
                  {
                  boolean didClearing = false;
                  boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selected);
                  if (isPlaying)
                     {
                     audioService.setPlayerType(0);
                     audioService.setAutoPlay(false);
                     audioService.setStartPosition(0);
                     didClearing = true;
                     if (cacheService != null)
                        cacheService.setProgress(playlist.getUri(selected), 0);
                     }
                  else if (cacheService != null)
                     {
                     cacheService.setProgress(playlist.getUri(selected), 0);
                     didClearing = true;
                     }
                  if (didClearing)
                     {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if (adapter != null)
                        adapter.notifyDataSetChanged();
                     }
                  }
               break;
            // Deletes the cached file through the bound cache service, or falls back to a DELETE
            // intent.
            case 19:
               if (playlist != null)
                  {
                  AudioItem audioItem = playlist.getItem(selected);
                  if (audioItem != null)
                     if (cacheService != null)
                        cacheService.deleteCachedFile(audioItem.getUri());
                     else
                        {
                        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE",
                                null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
                        this.startService(intent);
                        }   
                  }
               break;
            // Returns at once, so an unknown group is not marked handled below.
            default:
               result = super.onContextItemSelected(item);
               return result;
            }
         result = true;
         }
      else
         result = super.onContextItemSelected(item); 
      return result;
      }

	/**
	 * Saving the list position here means refreshListView can restore it when the screen comes
	 * back.
	 */
	@Override
   protected void onPause ()
      {
      ActivityTracker.onPause(this);
      super.onPause();
      savePlaylistPosition();
      retainingConfig = false;
      }

	/**
	 * Handles the screen's own menu items. Items left unhandled go to ActionBarHelper and then to
	 * the superclass.
	 */
	@Override
   public boolean onOptionsItemSelected (MenuItem item)
      {
      boolean handled = false;
      int id = item.getItemId();
      switch (id)
         {
         case R.id.stop:
            if (audioService != null)
               {
               Intent intent = new Intent(audioService.getStopAction(), null, this,
                       audioService.getClass());
               this.startService(intent);
               }
            handled = true;
            break;  
         // The position is saved first, so the list returns to the same place once the expanded
         // playlist arrives.
         case R.id.refresh:
            savePlaylistPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio41448");
            Analytics.logEvent("Audio", "Refresh", null);
            handled = true;
            break;
         case R.id.share:
            this.startActivity(createShareIntent());
            handled = true;
            break;
         // The shuffle items leave handled false, so after the mode changes they also pass through
         // ActionBarHelper and the superclass.
         case R.id.shuffle_mode_on:
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;
         case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
         // The repeat items change the mode and count as handled only when a playlist exists.
         case R.id.repeat_mode_off:
            if (playlist != null)
               {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
               }
            break;
         case R.id.repeat_mode_single:
            if (playlist != null)
               {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
               }
            break;
         case R.id.repeat_mode_all:
            if (playlist != null)
               {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
               }
            break;
         // This item shows the no_current_track toast and counts as handled.
         case R.id.goto_current_track:
            if (playlist != null)
               {
               AudioService temp = audioService;
               }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
         default:
            break;
         }
      if (!handled)
         handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
      return handled; 
   }   
   
   /**
    * Binds the audio service unless a binding is connected or in flight, registers each of the
    * three receivers once, and syncs the seek bar with whatever the service is doing.
    */
   @Override
   protected void onStart ()
      { 
      super.onStart();
      ActivityTracker.onStart(this);
      ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeIndex);
      playerType = PodcastPreferences.getPlayerType(this);
      if (!serviceConnected && !serviceBinding)
         {
         serviceBinding = true;
         Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, this,            
                 AudioService.class);
         // The binding intent carries the START action and player type 0.
         intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
         this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
         }
      // Each receiver is registered only when its field is null, and onStop unregisters it and
      // clears the field, so registrations never pile up.
      if (audioServiceReceiver == null)
         {
         IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new AudioServiceReceiver(this);
         if (audioServiceReceiver != null)
            registerReceiver(audioServiceReceiver, filter);
         }
      if (ringtoneReceiver == null)
         {
         IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new SetRingtoneReceiver(this);
         if (ringtoneReceiver != null)
            registerReceiver(ringtoneReceiver, filter);
         }
      if (playlistReceiver == null)
         {
         IntentFilter filter = new IntentFilter(
               "com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);  
         playlistReceiver = new PlaylistManagerReceiver(this);
         if (playlistReceiver != null)
            registerReceiver(playlistReceiver, filter); 
         }
      // Runs before the service connects as well. The seek bar is then disabled until a later
      // sync.
      updateSeekBar();
      Analytics.activityStart(this, "Audio");
      }

   /**
    * Undoes onStart: it saves an expandable playlist, cancels the refresh task, unbinds the
    * service, unregisters the receivers and drops cached views.
    */
   @Override
   protected void onStop ()
      {
      super.onStop(); 
      if (playlistExpandable)
         {
         // The save is skipped while the manager is already saving.
         if (!Audio41448_PlaylistManager.isSaving(this))
            savePlaylist();
         }
      if (refreshTask != null)
         {
         refreshTask.cancel(true);
         refreshTask = null;
         }
      // A completed or still pending connection is unbound. Both flags are cleared so the next
      // onStart binds again.
      if (serviceConnected || serviceBinding)
         {
         unbindService(audioConnection);
         serviceConnected = false;
         serviceBinding = false;
         }
      if (audioServiceReceiver != null)
         {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
         }
      if (ringtoneReceiver != null)
         {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
         }
      if (playlistReceiver != null)
         {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
         }
      // The cached views are dropped, so later lookups find the views again, and the next
      // updateSeekBar fetches a title.
      trackTitleView = null;
      seekBar = null;
      // Also clears progressPending, so a spinner is not replayed when the menu is next built.
      hideRefreshProgress();
      ActivityTracker.onStop(this);
      Analytics.activityStop(this);
     }
   
   /**
    * Stops the timer, cancels any running info fetch and drops the service and background image
    * references as the activity goes away.
    */
   @Override
   protected void onDestroy ()
      {
      playbackTimer.stop();
      ActivityTracker.onDestroy(this);
      super.onDestroy();
      AudioService temp = this.audioService; 
      // Cancelling stops a running fetch from reporting back to this activity.
      if (trackInfoTask != null)
         {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
         }
      trackInfoItem = null;
      audioService = null;
      if (backgroundImageView != null)
         {
         // The image and background drawables are both set to null before the reference is
         // dropped.
         backgroundImageView.setImageDrawable(null);
         backgroundImageView.setBackgroundDrawable(null);
         backgroundImageView = null;
         }
      }

   @Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
      {
      super.onActivityResult(requestCode, resultCode, data);
      }

   /**
    * Plays the tapped row and records a Play event. A negative index from listOffset is ignored.
    */
   @Override
   protected void onListItemClick (ListView list, View view, int position, long id)
      {
      int selected = position + listOffset;
      if (selected >= 0)
         {
         playTrack(selected);
         Analytics.trackEvent("Audio", "Play", "Audio41448");
         }
      super.onListItemClick(list, view, position, id);
      }

	/**
	 * Builds each dialog once per id. Content that changes is filled in onPrepareDialog.
	 */
	@Override
   protected Dialog onCreateDialog (int dialogId)
      {
      Dialog dialog = null;
      switch (dialogId)
         {
         case ABOUT_DIALOG:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
         case TRACK_INFO_DIALOG:
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its sections and scroll view.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                     .setTitle(R.string.track_info_dialog_title)
                     .setView(trackInfoView)
                     .setPositiveButton(android.R.string.ok, new FlagResetOnClickListener2(this))
                           .setOnCancelListener(new FlagResetOnCancelListener2(this))
                           .create();
            break;
         case GETTING_TRACK_INFO_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this); 
            dialog = progressDialog;
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to CancelTrackInfoTaskListener2.
            progressDialog.setOnCancelListener(new CancelTrackInfoTaskListener2(this));
            break;
         default:
            dialog = super.onCreateDialog(dialogId);
            break;
         }
      return dialog;
      }

   /**
    * Forgets the task that gets the track info (first step of every track info result).
    */
   static void resetTrackInfo (Audio41448 activity)
      {
      activity.trackInfoTask = null;
      }

   /**
    * A new track info dialog opens scrolled to the top.
    */
   static void updateTrackInfoViews (Audio41448 activity)
      {
      activity.trackInfoScrollY = 0;
      }

   /**
    * Forgets the item whose track info was requested, so a restore does not fetch it again.
    */
   static void refreshTrackInfoDialog (Audio41448 activity)
      {
      activity.trackInfoItem = null;
      }

   /**
    * The position (ms) where the service starts the track it is handed on connecting. No position
    * is kept for this screen, so tracks start at the beginning.
    */
   static int getSavedPosition ()
      {
      return 0;
      }

   /**
    * Called with no activity at hand, so there is no state to update here.
    */
   static void updateProgressState ()
      {
      }

   /**
    * The service was found paused when it connected: the current time blinks, as the Paused
    * broadcast does.
    */
   static void refreshPlayPauseState (Audio41448 activity)
      {
      if (activity.playbackTimer != null)
         activity.playbackTimer.start();
      }

   /**
    * Last step of connecting to the service: shows the stored shuffle and repeat modes.
    */
   static void finishServiceSetup (Audio41448 activity)
      {
      activity.updateShuffleIcon(activity.getShuffleMode());
      activity.updateRepeatIcon(activity.getRepeatMode());
      }

   /**
    * Refreshes the list now that the service is connected; this plays the first track when a
    * playlist start is pending.
    */
   static void startPendingRefresh (Audio41448 activity)
      {
      activity.refreshListView(activity.getListView());
      }

   /**
    * Clearing the flag stops a later refreshListView from playing track 0.
    */
   static void finishPendingRefresh (Audio41448 activity)
      {
      activity.playlistPending = false;
      }

   /**
    * The cache service went away: it is forgotten.
    */
   static void clearCacheBinding (Audio41448 activity)
      {
      activity.cacheService = null;
      }
}// end of Audio41448 class
