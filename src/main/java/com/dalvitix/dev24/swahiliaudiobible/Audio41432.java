/*
 * A list screen that shows one audio playlist built from resource arrays and drives an
 * AudioService with play, pause, seek, previous/next, shuffle and repeat controls. When the
 * playlist is expandable it comes from Audio41432_PlaylistManager: loadPlaylist or expandPlaylist
 * starts the manager, and its broadcasts return through PlaylistManagerReceiver, which stores the
 * result in the playlist field and passes it to the service through handOverPlaylist. Service
 * state reaches the screen through AudioServiceReceiver, which calls back into setTrackTitle,
 * updateSeekBar and updatePlayPauseButtons. Shuffle and repeat modes live in one
 * shared-preferences file and are copied to both the screen's playlist and the service's. onStart
 * binds the service and registers the three receivers; onStop undoes both, saves the playlist, and
 * drops cached views so they are looked up again.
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

public class Audio41432 extends SherlockListActivity implements View.OnClickListener {

    /* Constants */
    
    private static final int DIALOG_ABOUT = 0;
    /**
     * Dialog ids for showDialog: onCreateDialog builds each dialog once, and onPrepareDialog
     * refills it every time it is shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    private static boolean enabled = true;

    /* Fields */
    
    private static HomeAsUpChecker styleHelper = new HomeAsUpChecker();
    /**
     * -1 means not read yet. onCreate fills it from ActionBarHelper, and it is passed back when
     * theming the bar and when naming the app in share text.
     */
    int themeIndex = -1;
    
    private PlayerType playerType = PlayerType.STREAM;
    
    /** Current playlist */
    Playlist playlist;
    
    /** For toasts about the playlist status, etc. */
    private Toast statusToast = null;
    
    /**
     * Null while no service is connected and after onDestroy. Each use guards against null, either
     * directly or through isPlayingPlaylist or the receiver's needsResume.
     */
    AudioService audioService;
    private ServiceConnection audioConnection = new PlaybackServiceConnection6(this);
    /**
     * serviceBound and serviceStarting keep bindService from running twice. onStart binds only
     * when both are false, and playTrack binds only when not bound; both set serviceStarting.
     * onStop unbinds if either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceStarting = false;
    
    /**
     * Non-null only from registration in onStart until unregistration in onStop; the null checks
     * keep each receiver registered at most once.
     */
    private Audio41432$AudioServiceReceiver audioServiceReceiver;
    private Audio41432$SetRingtoneReceiver ringtoneReceiver;
    private Audio41432$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * These flags gate the context-menu entries and their handlers. The ringtone, notification and
     * alarm flags are false, so onCreateContextMenu never adds those entries.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * shareEnabled decides whether the options menu keeps its share item; shareAllowed governs the
     * context-menu share entry.
     */
    private boolean shareEnabled = true;
    boolean exportEnabled = false;

    /**
     * onPrepareDialog uses this to post the track-info error and not-found tasks, so they run
     * after preparation returns rather than inside it.
     */
    private final Handler handler = new Handler();
    
    /** Display rotation when the activity was created */
    private int rotation = -1;
    
    /** true if this activity is changing configuration, e.g. rotating the screen */
    private boolean configChanging;
    
    /** Offset added to list positions to get track indexes */
    private int listOffset;
    
    /**
     * Looked up lazily and then kept; onCreate and updatePlayPauseButtons fill them when they are
     * null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
    
    /**
     * Cache service reference: null while not connected, and clearCacheConnection resets it. When
     * it is null, context-menu actions fall back to starting AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);
    
    /** Timer started while playback is paused */
    ProgressTimer progressTimer = new ProgressTimer(new CursorBlinkTask(this));
    
    /** Task to update the progress bar */
    Runnable progressUpdater = new ProgressUpdateTask(this);

    /** Dialog for track info */
    private View trackInfoView;
    
    /** Track info */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * The item whose info the progress dialog is fetching. It is saved in instance state so a
     * rotation keeps it, and it must be set before showDialog because onPrepareDialog reads it.
     */
    AudioItem pendingInfoItem;
    
    /** Get info about tracks */
    TrackInfoTask2 trackInfoTask;
    
    /* Save scroller position, etc., after orientation change */
    int trackInfoScrollY;
    /**
     * onSaveInstanceState reads trackInfoScrollY from the live dialog, and a posted scroll task
     * restores it; onPrepareDialog fills the info dialog only while showingTrackInfo is true.
     */
    boolean showingTrackInfo;
    
    /**
     * Cancelled and dropped in onStop.
     */
    private PlaylistCacheTask2 infoTask;
    
    /** Text in the title field */
    String statusText;
    /* End fields */
    
    private Parcelable listState;
    
    /**
     * refreshItem is the action-bar refresh item, non-null only once the menu exists and
     * needRefreshAction is set. refreshing records a spinner request made before that item
     * existed, so onCreateOptionsMenu can show the spinner later.
     */
    private MenuItem refreshItem;
    private boolean refreshing;
    private boolean needRefreshAction;
    /**
     * True when Playlist.isExpandable says the playlist comes from the manager. It makes onCreate
     * load instead of build, makes onStop save, and makes onRestart check the manager's status.
     */
    private boolean playlistExpandable;
    
    // Set when the first track should be played once the playlist is shown
    boolean pendingSelection;
    
    AsyncLoadTask playlistLoadTask;
    
    /**
     * Looked up again on every updateSeekBar call and set to null in onStop.
     */
    SeekBar seekBar;
    
    TextView currentTimeView;
    boolean cursorVisible;
    private TextView totalTimeView;
    private TextView trackTitleView;
    
    /**
     * Builds the share text for an item. The title comes first, then the year, album and artist in
     * parentheses, skipping empty parts, then the URI for downloadable items, all wrapped by the
     * listening_to format string. With no title the URI is used alone, and a null item gives an
     * empty description inside the format. Example: title "Mwanzo 1", no year, album "Agano",
     * artist "Msomaji" gives "Mwanzo 1 (Agano, Msomaji)" inside listening_to.
     */
    private String describeItem(AudioItem item) {
        String result;
        if (item != null) {
            result = item.getTitle();
            if (result != null && result.length() > 0) {
                // The variable named track holds the year.
                String track = item.getYear();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean trackEmpty = track == null || track.length() <= 0;
                boolean albumEmpty = album == null || album.length() <= 0;
                boolean artistEmpty = artist == null || artist.length() <= 0;
                // Parentheses appear only when at least one of the three parts has text, and
                // commas appear only between parts that are present.
                if (!trackEmpty || !albumEmpty || !artistEmpty) {
                    result += " (";
                    if (!trackEmpty) {
                        result += track;
                        if (!albumEmpty) {
                            result += ", " + album;
                        }
                        if (!artistEmpty) {
                            result += ", " + artist;
                        }
                    } else if (!albumEmpty) {
                        result += album;
                        if (!artistEmpty) {
                            result += ", " + artist;
                        }
                    } else if (!artistEmpty) {
                        result += artist;
                    }
                    result += ")";
                }
                if (item.isDownloadable()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }
            } else {
                String name = item.getUri();
                if (name != null && name.length() > 0) {
                    result = item.getUri();
                } else {
                    result = "";
                }
            }
        } else {
            result = "";
        }
        result = getString(R.string.listening_to, result);
        return result;
    }
    
    /**
     * Asks SetRingtoneService to set a track as a ringtone, notification sound or alarm sound. The
     * checks run in this order: external storage mounted, playlist present, index valid, not a
     * live stream, and for ringtones a phone radio. Any failed check shows a toast instead. The
     * service reports back through SetRingtoneReceiver.
     */
    private void setRingtone(int trackId, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                
                // Only use the position if it is an item in the playlist
                if (playlist.isValidIndex(trackId)) {
                    item = playlist.getItem(trackId);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Don't allow ringtones on Wi-Fi only devices
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Maps a RingtoneManager type to its display name for toasts; any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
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
     * Asks the playlist manager to load the saved playlist file. maxAgeMillis is passed on as the
     * maximum accepted age; callers pass 0 or 86400000, which is 24 hours. The outcome arrives at
     * PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.action.LOAD", null, this, Audio41432_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41432_playlist.json");
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Rebuilds the playlist from resources through the manager. An empty playlist with the same
     * id, the current modes and this class as owner becomes the manager's current playlist, and
     * the intent carries the four resource-array ids plus a request to save afterwards. The
     * spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio41432_PlaylistManager.class);
        
        // Create a playlist to expand
        Playlist empty = new PlaylistBuilder(this)
            .setId("Audio41432/playlist_352942_214224_41432")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (empty != null) {
            // Set before startService, so the manager has the playlist to fill when it handles the
            // intent.
            Audio41432_PlaylistManager.setCurrentPlaylist(empty);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio41432_track_files);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio41432_track_titles);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio41432_track_descriptions);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio41432_track_types);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41432_playlist.json");
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showExpandingProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            // Show the current playlist instead
            updatePlaylistView(getListView());
        }
    }
    
    /**
     * Resolves the repeat mode, preferences first. A missing key gives OFF and valueOf never
     * returns null, so the playlist and service fallbacks apply only when no preferences object
     * comes back. A stored name that is not a RepeatMode constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (result == null) {
            if (playlist != null) {
                // Get the repeat mode from the playlist
                result = playlist.getRepeatMode();
            } else if (audioService != null) {
                // Get the repeat mode from the service
                result = audioService.getRepeatMode();
            } else {
                // Default
                result = RepeatMode.OFF;
            }
        }
        return result;
    }
    
    /**
     * Resolves the playlist mode the same way getRepeatMode does, defaulting to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            result = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (result == null) {
            if (playlist != null) {
                // Get the playlist mode from the playlist
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                // Get the playlist mode from the service
                result = audioService.getPlaylistMode();
            } else {
                // Default
                result = PlaylistMode.SEQUENTIAL;
            }
        } 
        return result;
    }
    
    /**
     * Shows the playlist in the list: the first call creates a PlaylistAdapter, and later calls
     * swap the playlist into it. It then restores the scroll position saved by saveListPosition. A
     * null list view skips everything, including the pending selection.
     */
    void updatePlaylistView(ListView lv) {
        if (lv != null) {
            // Display the playlist
            if (getListAdapter() == null) {
                PlaylistAdapter pa = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio41432);
                setListAdapter(pa);
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }
            
            // Restore the position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // listIndex is the first visible row and listTop its pixel offset, so the list
                // returns to the exact scroll position, not just to the row.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // pendingSelection is cleared only inside this branch, so while no service is
            // connected it stays set for a later call.
            if (pendingSelection && playlist != null && audioService != null) {
                /* Play the first track if the service is stopped, or if it is
                 * paused on another playlist. */
                Playlist audioplaylist = audioService.getPlaylist();
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioplaylist);
                // Example: service paused on this playlist, nothing plays; paused on another
                // playlist, track 0 plays; stopped, track 0 plays.
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
                pendingSelection = false;
            }
        }
    }
    
    /**
     * Stores the scroll position for updatePlaylistView and, when there is a playlist, its
     * playback state name and current index. Runs from onPause and before a refresh, so an
     * expansion puts the user back at the same row.
     */
    private void saveListPosition() {
        // Save the position in the list
        int index = getListView().getFirstVisiblePosition();
        final View view = getListView().getChildAt(0);
        // The first child's top is negative when that row is partly scrolled off; an empty list
        // gives 0.
        final int listTop = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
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
     * Swaps the shuffle icon. The mode must be non-null, because a switch on a null enum throws.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            switch (mode) {
            case SEQUENTIAL:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }
    
    /**
     * Applies a playlist mode to the screen's playlist and to the service's, updates the icon,
     * stores the mode in preferences, and shows s as a toast when it is non-empty. Choosing
     * SEQUENTIAL only changes the mode; choosing SHUFFLE also reorders the playlists.
     */
    private void setPlaylistMode(PlaylistMode mode, String s) {
        // Update the playlists
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioplaylist;
        if (audioService != null) {
            audioplaylist = audioService.getPlaylist();
        } else {
            audioplaylist = null;
        }
        if (audioplaylist != null) {
            audioplaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null) {
                    // The service's playlist is reshuffled only when hasSameOrder reports an order
                    // different from the screen's freshly shuffled playlist, or when the screen
                    // has no playlist.
                    if (!audioplaylist.hasSameOrder(playlist)) {
                        // The playlists don't have the same track order - shuffle the service playlist
                        audioplaylist.shuffle();
                    }
                } else {
                    // Shuffle the service playlist
                    audioplaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(mode);
        
        // Save to preferences
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (s != null && s.length() > 0) {
            showToast(s);
        }
    }
    
    /**
     * Swaps the repeat icon for OFF, ONE_TRACK or ALL_TRACKS; a null mode throws in the switch.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (mode) {
            case OFF:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }
    
    /**
     * Applies a repeat mode to the service and to the screen's playlist, updates the icon, and
     * stores the mode so getRepeatMode returns it from then on. s becomes a toast when it is
     * non-empty; menu items pass null, so they show no toast.
     */
    private void setRepeatMode(RepeatMode mode, String s) {
        // Update the service
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        
        // Update the current playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);
        
        // Save to preferences
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (s != null && s.length() > 0) {
            showToast(s);
        }
    }

    /**
     * Reuses one Toast, so quick repeated toggles replace the shown text instead of queuing a new
     * toast each time.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(s);
                statusToast.show();
            }
        }
    }
    
    /**
     * True only when the service is connected, the screen has a playlist, and isSamePlaylist
     * matches it with the service's playlist. The receivers, updateSeekBar and the previous/next
     * buttons use it to tell whether the service is playing what this screen shows.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /** Returns true if the file for the given URI is in the audio cache */
    boolean isCached(String uri) {
        // Needs the connected cache service to map the URI to a file path. With no service, or
        // with a null or empty URI, it returns false without checking any file.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }
    
    /** Hands a newly loaded playlist to the audio service, keeping the track it is on */
    void handOverPlaylist(Playlist newPlaylist) {
        // Does nothing without a connected service and a playlist to hand over. When the service
        // holds no playlist, the new one is passed on without any index matching or state copy.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // Index reconciliation is skipped only when the service already holds this very
                // playlist object. Otherwise the new playlist is handed over only if it is the same
                // playlist, and its current index is then moved to the track the service is on.
                if (servicePlaylist != playlist) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service playlist's current index is reused as is when it points at the
                    // service's current item. Otherwise the new playlist is searched for that
                    // item, first with indexOf and then by URI. Example: index -1, and the current
                    // item's URI sits at index 5 of the new playlist, gives 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentAudioItem = audioService.getCurrentItem();
                        if (currentAudioItem != null) {
                            index = newPlaylist.indexOf(currentAudioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentAudioItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A -1 from the searches leaves the new playlist's current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's playback state, so rows and saved
                // state match what is actually playing.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(0);
        }
    }
    
    /**
     * Toggles play and pause opposite each other. Pause shows only when isPlaying is true and the
     * service is on this playlist, so a service playing another playlist leaves play visible.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean flag = isPlaying && isPlayingPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (flag) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (flag) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Makes track the current index of the screen's playlist and, when a service is connected,
     * hands the playlist over and sends the play action with TRACK_INDEX. The item is read from
     * the list adapter, so the adapter must exist and track is used as a row index. Without a
     * service, only the index changes.
     */
    void playTrack(int track) {
        // If we're changing tracks, set the current track of the selected playlist
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }
        
        AudioItem item = (AudioItem) getListAdapter().getItem(track);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(0);
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", track);
                startService(intent);
                
                // Look up the track title view again when it is next needed
                trackTitleView = null;
                
                // The play intent doubles as the bind intent. While not yet bound, the seek bar
                // waits instead of updating now.
                if (!serviceBound) {
                    // Bind to the service
                    serviceStarting = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    // Update the UI
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * statusText mirrors the shown title. It is saved in instance state and compared with the
     * no-track text by AudioServiceReceiver, so title changes should go through here.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    private void setTotalTime(String s) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    void setCurrentTime(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }
    
    /**
     * Syncs the seek bar with the service. The bar is enabled only while the service is on this
     * playlist, its max is the duration, and its progress and the time texts come from the
     * position; -1 counts as unknown and shows 0:00. While playing, it posts progressUpdater one
     * second later. A new listener is installed on every call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // After playTrack or onStop clears trackTitleView, the next call here
                    // refreshes the title from the service once.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTime(TimeFormatter.format(dur));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Perform the call only if we're playing tracks, and not if we are stopped
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
                
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Reports whether the device has a phone radio. Without a TelephonyManager it assumes true;
     * PHONE_TYPE_NONE means no phone.
     */
    private boolean hasPhone() {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            final int phoneType = tm.getPhoneType();
            result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }
    
    /**
     * The share text comes from the first of these that applies. First, the service's now-playing
     * text, unless it is the no-track text, plus the URI of a downloadable current item. Next, the
     * screen playlist's current item through describeItem. Last, the app name inside listening_to.
     * Example: now playing "Yohana 3" with a non-downloadable item gives listening_to("Yohana 3").
     * The service branch applies whenever the service has a track, even one from another playlist.
     */
    private Intent buildShareIntent() {
        String url = "";
        if (audioService != null && audioService.hasTrack()) {
            // Get info about the current track
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                url = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isDownloadable()) {
                if (url.length() > 0) {
                    url += " ";
                }
                url += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            url = describeItem(playlist.getCurrentItem());
        }
        // Reached when neither the service nor the playlist produced any text.
        if (url.length() == 0) {
            url = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex)) ;
        }
        
        // Create an intent to share
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        return sendIntent;
    }
    
    /**
     * Removes the spinner and clears any pending request, so a later menu creation does not bring
     * it back.
     */
    final void hideExpandingProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshing = false;
    }
    
    /**
     * Shows the spinner on the refresh item. If the menu does not exist yet, it sets refreshing so
     * onCreateOptionsMenu shows the spinner later.
     */
    private void showExpandingProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            refreshing = true;
        }
    }

    /**
     * Saves through the manager. The screen's playlist must become the manager's current playlist
     * before the SAVE intent starts, because the intent carries only the filename.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.action.SAVE", null, this, Audio41432_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41432_playlist.json");
        Audio41432_PlaylistManager.setCurrentPlaylist(playlist);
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
     * Handles the music controls. Play hands the playlist to the service and plays its current
     * index, or 0 without a playlist; pause and stop send service actions. Previous and next go
     * through the service only when it is on this playlist; otherwise they move the screen
     * playlist's cursor and redraw the rows without playing. The shuffle box toggles between
     * SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to
     * OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always replaces the service's playlist with this screen's, even if the
                    // service was playing another one.
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio41432");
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
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Cycle shuffle mode
                PlaylistMode mode = getPlaylistMode();
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else { 
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycle repeat mode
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
     * Menu item ids are list positions, so listOffset is added to get a track index, and the group
     * id picks the action. An id of -1, or an unknown group, goes to the superclass. Each action
     * checks for its own missing playlist or service.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int selectedTrack = item.getItemId();
        if (selectedTrack != -1) {
            // Input id is index
            selectedTrack += listOffset;
            switch (item.getGroupId()) {
            case 1:
                // Ringtone
                if (ringtoneAllowed) {
                    setRingtone(selectedTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // Notification sound
                if (notificationAllowed) {
                    setRingtone(selectedTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // Alarm sound
                if (alarmAllowed) {
                    setRingtone(selectedTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Share
                if (shareAllowed) {
                    String itemDesc;
                    Intent sendIntent;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(selectedTrack);
                        if (audioItem != null) {
                            itemDesc = describeItem(audioItem);
                            if (itemDesc.length() == 0) {
                                itemDesc = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex)) ;
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, itemDesc);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            sendIntent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        sendIntent = null;
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            case 6:
                // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedTrack);
                    if (audioItem != null) {
                        // Both branches do the same thing: remember the item and show the progress
                        // dialog. onPrepareDialog then chooses a URL, asset or file fetch.
                        if (!audioItem.getType().isLiveStream()) {
                            pendingInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        } else {
                            pendingInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                }
                break;
            case 11:
                // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedTrack);
                    // Downloads apply only to downloadable, non-live items. With the cache service
                    // connected it is called directly, and its last argument matches the AUTOPLAY
                    // extra used in the intent fallback; without it, an intent starts
                    // AudioCacheService.
                    if (audioItem != null && audioItem.isDownloadable()) {
                        if (!audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio41432");
                        }
                    }
                }
                break;
            case 12:
                // Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedTrack);
                    // Same as download-and-play, with autoplay false on both paths.
                    if (audioItem != null && audioItem.isDownloadable()) {
                        if (!audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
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
                // Cancelling needs the connected cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(selectedTrack);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14:
                // Play
                playTrack(selectedTrack);
                Analytics.trackEvent("Audio", "Play", "Audio41432");
                break;
            case 15:
                // Play
                playTrack(selectedTrack);
                Analytics.trackEvent("Audio", "Play", "Audio41432");
                break;
            case 16:
                // Pause
                if (audioService != null && playlist != null) {
                    Playlist audioplaylist = audioService.getPlaylist();
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioplaylist);
                    // Pause and stop apply only when the chosen row is the current track of the
                    // playlist the service holds.
                    if (isCurrentPlaylist && playlist.isCurrentIndex(selectedTrack)) {
                        audioService.setPlayerType(0);
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case 17:
                // Stop
                if (audioService != null && playlist != null) {
                    Playlist audioplaylist = audioService.getPlaylist();
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioplaylist);
                    if (isCurrentPlaylist && playlist.isCurrentIndex(selectedTrack)) {
                        audioService.setPlayerType(0);
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case 18:
                // Forget position
                if (audioService != null && playlist != null) {
                    boolean needInvalidate = false;
                    Playlist audioplaylist = audioService.getPlaylist();
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioplaylist);
                    // For the service's current track, the service also restarts at 0. For any
                    // other track only the cached progress is reset, which needs the cache
                    // service. The rows are redrawn only when something changed.
                    if (isCurrentPlaylist && playlist.isCurrentIndex(selectedTrack)) {
                        audioService.setPlayerType(0);
                        audioService.setAutoPlay(false);
                        audioService.setStartPosition(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(selectedTrack), 0);
                        }
                        needInvalidate = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(selectedTrack), 0);
                            needInvalidate = true;
                        }
                    }
                    if (needInvalidate) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Delete (in download folder)
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedTrack);
                    if (audioItem != null) {
                        // Deletes the cached file directly, or through a DELETE intent when the
                        // cache service is not connected.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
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

    /**
     * Sets up the screen in this order: music controls from the view stub, click listeners, theme
     * and action bar, context menu, background image, state restored from the bundle, and then the
     * playlist. The playlist is loaded through the manager when it is expandable, built from the
     * resource arrays otherwise, and no new work starts while the manager is still loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // Inflate the music controls and set the title color
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated layout keep its own ids, so track_title, play and pause are
            // found by those ids.
            viewStub.setInflatedId(View.NO_ID);
            View rootView = viewStub.inflate();
            if (rootView == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) rootView.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // A color string that fails to parse leaves the default text color.
                        title.setTextColor(ColorParser.parse("#bebebe"));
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        
        // Analytics
        Analytics.init(this);
        
        // Get colors
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        
        // Set up the action bar
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, bar, themeIndex) ;
        }

        ListView lv = getListView();
        registerForContextMenu(lv);
        
        // Set the background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(
                    backgroundImage, 
                    getResources(), 
                    R.drawable.audio41432_background_image);
        }

        // Restore state
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A saved pending item means an info fetch was running when the state was saved;
            // gettingTrackInfo then also turns off the background refresh below.
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The saved title is shown at once, before any service broadcast arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        pendingSelection = false;
        // While the manager is busy, no new load or build is started.
        if (!Audio41432_PlaylistManager.isLoading(this)) {
            // See if we need a playlist manager
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio41432_track_types,
                    R.array.Audio41432_track_files);
            if (playlistExpandable) {	
                needRefreshAction = true;
                /* If showing track info or getting it, don't update it in the
                 * background */
                long maxAge = (showingTrackInfo || gettingTrackInfo) ? 0 : 86400000L;
                // 86400000 ms is 24 hours.
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays with
                // the stored modes and shown at once.
                playlist = new PlaylistBuilder(this)
                .setId("Audio41432/playlist_352942_214224_41432")
                .setTracks(this, R.array.Audio41432_track_files, R.array.Audio41432_track_titles, R.array.Audio41432_track_descriptions, R.array.Audio41432_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
                updatePlaylistView(lv);
            }
        } else {
            // The playlist manager is still loading
            if (savedInstanceState == null) {
                // Only a fresh start recomputes these; after recreation the bundle has already
                // restored them.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, 
                        R.array.Audio41432_track_types, 
                        R.array.Audio41432_track_files);
            }
            // Shows the spinner again for an expansion that is still in progress.
            if (Audio41432_PlaylistManager.isExpanding(this)) {
                showExpandingProgress();
            }
        }
        
        // Set up with the media volume control keys
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        
        ServiceHelper.init(this);
        
        // Get the initial display orientation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }
    
    /**
     * Builds the long-press menu for a row. Items carry the row position as their id, not the
     * track index, and groups 6, 1, 2, 3 and 4 select info, ringtone, notification, alarm and
     * share. Rows outside the playlist get no items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // menuInfo comes from the list registered in onCreate, so it is an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo ai = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int trackNumber = ai.position + listOffset;
        if (playlist != null && playlist.isValidIndex(trackNumber)) {
            AudioItem item = playlist.getItem(trackNumber);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Get track info
                menu.add(6, ai.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                // Offer to set a ringtone sound
                if (hasPhone()) {
                    menu.add(1, ai.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                // Offer to set a notification sound
                menu.add(2, ai.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                // Offer to set an alarm sound
                menu.add(3, ai.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                // Offer to share
                menu.add(4, ai.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Builds each dialog once per id; their contents are filled in onPrepareDialog. trackInfoView
     * is kept so onPrepareDialog and onSaveInstanceState can reach its child views.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch (id) {
        case DIALOG_TRACK_INFO:
            // Track info
            LayoutInflater li = LayoutInflater.from(this);
            trackInfoView = li.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
            .setOnCancelListener(new DialogCancelListener4(this));
            dlg = builder.create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            // Progress dialog while the track info is fetched
            ProgressDialog pd = new ProgressDialog(this);
            dlg = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new LoadingCancelListener(this));
            break;
        case DIALOG_ABOUT:
            dlg = AboutDialogs.createAboutDialog(this);
            break;
        default:
            dlg = super.onCreateDialog(id);
            break;
        }
        return dlg;
    }
    
    /**
     * Inflates the options menu. The share intent is built once here, from the state at menu
     * creation. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier is shown on it now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareEnabled) {
            // Configure the share item
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        ActionBarHelper.addMenuItems(inflater, menu);
        
        // Configure the refresh item
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showExpandingProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the blink timer, cancels the track-info fetch, and drops the service, pending item and
     * background image references; clearing the image view's drawables releases the loaded
     * background.
     */
    @Override
    protected void onDestroy() {
        progressTimer.stop();
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingInfoItem = null;
        
        // Release the audio service reference
        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * Tapping a row plays it: position plus listOffset gives the track index, and a negative
     * result is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final int trackNumber = listOffset + position;
        if (trackNumber >= 0) {
            playTrack(trackNumber);
            Analytics.trackEvent("Audio", "Play", "Audio41432");
        }

        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Handles options items. Refresh saves the list position first, so updatePlaylistView can
     * restore it after the expansion. The shuffle items leave result false, so they are also
     * offered to ActionBarHelper and the superclass; the repeat items act only when there is a
     * playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.stop:
            // Stop
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            result = true;
            break;
        case R.id.refresh:
            // Refresh the playlist
            saveListPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio41432");
            Analytics.logEvent("Audio", "Refresh", null);
            result = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            result = true;
            break;
        case R.id.shuffle_mode_on:
            // Shuffle on
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            // Shuffle off
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // Repeat off
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_single:
            // Repeat the current track
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_all:
            // Repeat all tracks
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;
        case R.id.goto_current_track:
            // Go to current track
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;
        }
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);
            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }
    
    /**
     * Saves the list position every time the screen goes to the background, and clears
     * configChanging, which onRetainNonConfigurationInstance sets.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    /**
     * Refills a dialog before each showing. For track info, each of artist, album, year, shoutcast
     * and description shows its heading, divider and text when the value is non-empty and hides
     * all three otherwise; an empty title shows track_has_no_title. For the progress dialog, it
     * starts the fetch for pendingInfoItem, picking the task by the kind of item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Filled only while showingTrackInfo is set.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    // Title
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    
                    // Artist
                    View v = trackInfoView.findViewById(R.id.artist_heading);
                    View v2 = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide blank fields
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    
                    // Album
                    v = trackInfoView.findViewById(R.id.album_heading);
                    v2 = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide blank fields
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    
                    // Year
                    v = trackInfoView.findViewById(R.id.year_heading);
                    v2 = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide blank fields
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    
                    // Shoutcast
                    v = trackInfoView.findViewById(R.id.shoutcast_heading);
                    v2 = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide blank fields
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    
                    // Description
                    v = trackInfoView.findViewById(R.id.description_heading);
                    v2 = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // Posted so the scroll happens after the dialog's layout,
                                // restoring trackInfoScrollY.
                                sv.post(new ScrollToPositionTask2(this, sv));
                            }
                        }
                    } else {
                        // Hide blank fields
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        if (v2 != null) {
                            v2.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            if (pendingInfoItem != null) {
                AudioItem item = pendingInfoItem;
                // Live streams are read from their URL, assets from the app package through an
                // AssetFileDescriptor, and other items as files by URI. The running task is kept
                // in trackInfoTask so onDestroy can cancel it.
                if (item.getType().isLiveStream()) {
                    // Stream - get the metadata from the URL
                    pendingInfoItem = item;
                    TrackInfoListener to = new TrackInfoListener(this, item); 
                    UrlInfoTask task = new UrlInfoTask(to);
                    trackInfoTask = task;
                    task.execute(new String[] { item.getUri() });
                } else {
                    // An asset or a file
                    pendingInfoItem = item;
                    TrackMetadataListener listener = new TrackMetadataListener(this, item);
                    String filename;
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try {
                            filename = item.getUri();
                            // Without a playlist the folder is unknown, so the fetch fails.
                            if (playlist == null) {
                                throw new IOException("Playlist not loaded");
                            }
                            String folder = playlist.getFolder();
                            // An asset path is the playlist folder plus the item URI: folder
                            // "audio" and URI "gen1.mp3" open "audio/gen1.mp3". A null or empty
                            // folder uses the URI alone.
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
                        } catch (IOException e) {
                            // On failure nothing is pending any more, and the error task is posted
                            // rather than run, so it executes after onPrepareDialog returns.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorTask2(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(listener);
                        trackInfoTask = task;
                        filename = item.getUri();
                        task.execute(new String[] { filename });
                    }
                }
            } else {
                // Showing the progress dialog with no item posts the not-found task and logs the
                // event.
                if (handler != null) {
                    handler.post(new TrackInfoNotFoundTask(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }
    
    /**
     * Each time the menu opens, checks the submenu items that match the stored shuffle and repeat
     * modes; any mode other than SEQUENTIAL checks shuffle on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Update menu to set the checkbox states
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sm = item.getSubMenu();
            if (sm != null) {
                int id;
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }
                item = sm.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sm = item.getSubMenu();
            if (sm != null) {
                RepeatMode mode = getRepeatMode();
                int id;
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
                item = sm.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Applies only to an expandable playlist and reads the manager's last status. EXPANDED runs
     * the expansion again to pick up its result, SAVED reloads the file with a 24-hour maximum
     * age, and any other status changes nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            // See what state the last playlist operation finished with
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio41432_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Get the new playlist
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload the saved playlist
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume applies it to the list and clears it, so it is applied only once.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Restore list position
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }
    
    /**
     * Marks a configuration change such as a rotation; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Remember that the configuration is changing
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    } 
    
    /**
     * Saves what onCreate and onRestoreInstanceState read back, under the same keys. The scroll
     * offset is taken from the live dialog only while track info is showing; otherwise no offset
     * is saved and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save list position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Save track info
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Saved under StartProgressWhenActionReady, so a spinner that was still waiting for the
        // menu is requested again after recreation.
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }
    
    /**
     * Reads the player type, binds the audio service with the START action unless a bind is
     * already done or pending, registers the three receivers, and syncs the seek bar. The
     * receivers are registered again on each start because onStop unregisters and nulls them.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        
        // Get the preferred player settings
        playerType = PodcastPreferences.getPlayerType(this);
        
        // Bind the audio service
        if (!serviceBound && !serviceStarting) {
            // Set before binding, so a second onStart before the connection does not bind again;
            // onStop unbinds in either state.
            serviceStarting = true;
            Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Register to receive status messages from the audio service
        if (audioServiceReceiver == null) {
            // The filter's actions must match the strings AudioServiceReceiver compares;
            // CATEGORY_DEFAULT is added to each of the three filters.
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio41432$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        // Register to receive status messages from the ringtone service
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio41432$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        // Register to receive status messages from the playlist manager service
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio41432$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        
        // Runs after the receivers are registered, using whatever service state is known at this
        // point.
        updateSeekBar();
        
        // Analytics
        Analytics.activityStart(this, "Audio");
    }
    
    /**
     * Saves the expandable playlist unless a save is already running, cancels infoTask, unbinds
     * the service, unregisters the receivers, and drops cached views; onStart sets all of these up
     * again. hideExpandingProgress also clears refreshing, so a spinner is not restored from an
     * old request.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        if (playlistExpandable) {
            // Save the playlist unless it is being saved already
            if (!Audio41432_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        
        // Release the audio service
        if (serviceBound || serviceStarting) {
            // Unbinding also covers a bind that has not connected yet, because serviceStarting
            // counts too.
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Views
        trackTitleView = null;
        // The next updateSeekBar and setTrackTitle calls look these views up again.
        seekBar = null;
        
        hideExpandingProgress();
        
        ActivityTracker.onStop(this);
        Analytics.activityStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Shows the play or pause button for the service's current state.
     */
    final void prepareControls() {
        updatePlayPauseButtons(audioService != null && audioService.isPlaying());
    }

    /**
     * The service was found paused when it connected: the current time blinks, as the Paused
     * broadcast makes it do.
     */
    static void updatePlayState(Audio41432 activity) {
        if (activity.progressTimer != null) {
            activity.progressTimer.start();
        }
    }

    /**
     * The position (ms) where the service starts the track it is handed. No position is kept for
     * this screen, so tracks start at the beginning.
     */
    static int getPlaylistId() {
        return 0;
    }

    /**
     * Refreshes the list now that the service is connected; this plays the first track when a
     * selection is pending.
     */
    static void syncPlaylistList(Audio41432 activity) {
        activity.updatePlaylistView(activity.getListView());
    }

    /**
     * Clears the pending selection so updatePlaylistView will not start track 0.
     */
    static void syncPlaylistView(Audio41432 activity) {
        activity.pendingSelection = false;
    }

    /**
     * Last step of connecting to the service: shows the stored shuffle and repeat modes.
     */
    static void updateControls(Audio41432 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * The cache service went away: forget it.
     */
    static void clearCacheConnection(Audio41432 activity) {
        activity.audioCacheService = null;
    }

    /**
     * Forgets the task that gets the track info (first step of every track info result).
     */
    static void resetTrackInfo(Audio41432 activity) {
        activity.trackInfoTask = null;
    }

    /**
     * A new track info dialog opens scrolled to the top.
     */
    static void updateTrackInfoViews(Audio41432 activity) {
        activity.trackInfoScrollY = 0;
    }

    /**
     * Forgets the item whose track info was requested, so a restore does not fetch it again.
     */
    static void refreshTrackInfoDialog(Audio41432 activity) {
        activity.pendingInfoItem = null;
    }
}
