/*
 * Shows one fixed list of audio tracks and drives playback through a bound AudioService. It keeps
 * the seek bar, time labels, play/pause buttons, track title and the shuffle/repeat indicators in
 * step with broadcasts from that service. When the track list is expandable, the playlist does not
 * come from resources directly. It is loaded, expanded and saved by Audio41436_PlaylistManager,
 * which hands the result over through its static current-playlist slot plus a broadcast that
 * PlaylistManagerReceiver handles. Shuffle and repeat modes are stored in a named
 * shared-preferences file and pushed both to the local playlist and to the service's copy. Binding
 * and receiver registration happen in onStart and are undone in onStop, so the two calls must stay
 * paired.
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
 * Most state is package-private rather than private so the helper objects built with this (service
 * connections, receivers, runnables, dialog listeners, the refresh task) can read and write it
 * directly. This activity object is the single place where the UI, the audio service and the
 * playlist manager meet.
 */
public class Audio41436 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog. The same id must be
     * used in all three for a dialog to be built once and refreshed on each show.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids. Each entry is added with the adapter position as its item id, and
     * onContextItemSelected switches on the group id to pick the action and adds positionOffset to
     * the item id to get the playlist index. A new action needs a unique group id and a matching
     * case there.
     */
    private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_GROUP_SET_ALARM = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_GET_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_PLAY_AND_CACHE = 11;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_PLAY_TRACK = 14;
    private static final int CONTEXT_MENU_GROUP_PLAY_FROM_CACHE = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_STOP_AND_REWIND = 18;
    private static final int CONTEXT_MENU_GROUP_DELETE_FROM_CACHE = 19;

    private static boolean sEnabled;
    
    int themeId;
    /**
     * Shared by all instances and created in the static initializer. onCreate asks it whether the
     * "list" screen should show the home-as-up affordance in the action bar.
     */
    private static HomeAsUpChecker actionBarHelper;

    /**
     * Starts as STREAM and is overwritten from PodcastPreferences each time onStart runs.
     */
    private PlayerType streamMode;

    /**
     * A single toast created lazily by showToast and then reused. Rapid mode changes replace the
     * text of one toast rather than queueing several.
     */
    private Toast statusToast;

    private View trackInfoView;
    /**
     * The showingTrackInfo flag and the trackInfo fields below hold the track info dialog's
     * content and state. onSaveInstanceState writes them and onCreate reads them back, so the
     * dialog survives a configuration change. A non-null trackInfoItem means a fetch was requested
     * for that item.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    TrackInfoTask2 trackInfoTask;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoAlbum;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    private ImageView backgroundImage;
    /**
     * List scroll state taken in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and then clears it, so a later resume does not jump back to an old
     * position.
     */
    private Parcelable listState;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;

    /**
     * When true, the playlist is managed by Audio41436_PlaylistManager (load, expand, save, status
     * on restart). When false, onCreate builds it straight from the four resource arrays.
     */
    private boolean playlistExpandable;
    /**
     * Refresh task started by onAudioServiceReady. It is cancelled by onCacheServiceLost and by
     * onStop, so at most one is referenced at a time.
     */
    private PlaylistRefreshTask41436 loadTask;
    /**
     * Refresh action item, kept only while refreshNeeded is true. showProgressAction puts an
     * indeterminate spinner in it, and hideProgressAction removes the spinner.
     */
    private MenuItem refreshItem;
    private boolean refreshNeeded;
    /**
     * Records a progress request made before the options menu existed. onCreateOptionsMenu replays
     * it once the refresh item is found, and the flag is saved across configuration changes.
     */
    private boolean progressShowing;

    /**
     * The activity's own playlist. The service may hold a different object for the same list, so
     * the code compares the two with isSamePlaylist rather than by reference in most places.
     */
    Playlist playlist;
    AudioService audioService;
    AudioCacheService cacheService;
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    TextView trackTitleView;
    String statusText;

    private ImageButton playButton;
    private ImageButton pauseButton;
    AsyncLoadTask pendingPlaylistTask;
    /**
     * Added to list positions to get playlist indices. It is assigned only here, so positions and
     * indices are the same in the shown code.
     */
    private int positionOffset = 0;
    /**
     * Cleared in onCreate. While true, updateList may start track 0 once the playlist and service
     * are both available, and then clears the flag so this happens at most once.
     */
    boolean restoreSelectionPending;

    // True if the main service is connected (non-null).
    boolean serviceConnected = false;
    /**
     * True from a bindService call until onStop. Together with serviceConnected it stops onStart
     * from binding twice and tells onStop that an unbind is due even if the connection callback
     * has not arrived yet.
     */
    private boolean serviceBinding = false;
    boolean cacheReady;
    /**
     * Feature flags for the context menu. The constructor turns ringtone, notification and alarm
     * off and share on. They gate both adding the menu entries and acting on them.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;

    /**
     * Each receiver is created and registered in onStart only when its field is null, and onStop
     * unregisters it and nulls the field. This null check is what keeps a receiver from being
     * registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    boolean trackInfoPending;

    /**
     * Created in the constructor, which runs on the main thread. Runnables posted to it (track
     * info fallback and error toast) therefore run on the UI thread after the current callback
     * returns.
     */
    final Handler handler;

    /**
     * Started by the Playing, Preparing and Stopped broadcasts, and stopped on Paused, after a
     * load that finds the service paused, and in onDestroy.
     */
    ProgressTimer progressTicker;
    /**
     * Posted on the seek bar with a one second delay by updateSeekBar, but only while the service
     * reports it is playing.
     */
    Runnable progressRunnable;

    /**
     * Display rotation read in onCreate. It stays -1 if the default display is null.
     */
    private int rotation;

    static {
        // Static initializer, run once per class load. The HomeAsUpChecker is therefore shared by
        // every instance of this activity.
        sEnabled = true;
        actionBarHelper = new HomeAsUpChecker();
    }

    // Create the audio service connection object.  This object receives
    // callbacks when the audio service is attached or detached.
    private ServiceConnection playerConnection = new AudioServiceConnection3(this);

    // Create the cache service connection object.  This object receives
    // callbacks when the cache service is attached or detached.
    private ServiceConnection cacheConnection = new CacheServiceConnection10(this);

    /**
     * Sets defaults before onCreate. themeId -1 means the theme is not resolved yet, and onCreate
     * replaces it. The Handler and progress runnables are built here because they hold a reference
     * to this activity for its whole life.
     */
    public Audio41436() {
        super();
        themeId = -1;
        streamMode = PlayerType.STREAM;
        statusToast = null;
        cacheReady = false;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        shareMenuEnabled = true;
        trackInfoPending = false;
        handler = new Handler();
        progressTicker = new ProgressTimer(new BlinkVisibilityRunnable(this));
        progressRunnable = new ProgressUpdateRunnable3(this);
        rotation = -1;
    }

    /**
     * Builds share text for one item and returns it through the listening_to format string. With
     * title "Track 1", album "Book", artist "Reader" and no year, the inner text becomes "Track 1
     * (Book, Reader)". An item with no title falls back to its URI alone, and a null item passes
     * an empty string to the format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean displayAlbum = (album != null && album.length() > 0);
                boolean displayArtist = (artist != null && artist.length() > 0);
                boolean displayYear = (year != null && year.length() > 0);
                // The parentheses are added only when at least one of album, artist or year is
                // non-empty. Separators are placed so no leading comma appears. With artist only
                // the result is "Title (Reader)"; with year only it is "Title (year)".
                if (displayAlbum || displayArtist || displayYear) {
                    nowPlaying += " (";
                    if (displayAlbum) {
                        nowPlaying += album;
                        if (displayArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (displayYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (displayArtist) {
                        nowPlaying += artist;
                        if (displayYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (displayYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                // Downloadable items get their URI appended after a space, so the shared text
                // carries a link to the file. Items with an empty title skip this, because the
                // else branch already uses the URI as the whole text.
                if (item.isDownloadable()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Runs its checks in order: external storage mounted, playlist present, index valid, not a
     * live stream, and phone support when the type is a ringtone. Each failure shows a long toast.
     * On success the item, folder and type go to SetRingtoneService, whose outcome returns through
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // getRingtoneTypeName throws IllegalArgumentException for any type other
                        // than the three RingtoneManager constants. Callers must pass one of them
                        // even on these error paths.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only TYPE_RINGTONE needs telephony. Notification and alarm sounds are
                        // still allowed on devices whose phone type is NONE.
                        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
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

    // Initiates a playlist load.
    // maxAgeMillisecs sets the maximum age for a cached playlist.
    private void loadPlaylist(long maxAgeMillisecs) {
        // The manager service does the work off this activity. Its answer comes back as a
        // PLAYLIST_LOADED broadcast, or as PLAYLIST_NOT_LOADED, which makes the receiver fall back
        // to expandPlaylist. onCreate passes 0 when track info is involved and 24 hours otherwise;
        // onRestart passes 24 hours.
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.action.LOAD", null, this, Audio41436_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41436_playlist.json");
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps the playlist into it, so
     * list rows are not rebuilt from scratch. It then restores the scroll position saved by
     * saveListPosition and may auto-play. A null listView makes the whole call do nothing.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio41436);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Reads the activity-private preferences written by saveListPosition. For example,
            // index 5 with top -30 puts row 5 at the top, shifted 30 pixels up, just as it was
            // when saved.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int index = state.getInt("listIndex", 0);
                int top = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // One-shot auto-play: track 0 starts if the service is playing anything, or if it is
            // stopped while holding a different playlist. The flag is cleared either way, so a
            // later updateList does not restart playback.
            if (restoreSelectionPending && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean same = playlist.isSamePlaylist(servicePlaylist);
                if (audioService.isPlaying() || (audioService.isStopped() && !same)) {
                    playTrack(0);
                }
                restoreSelectionPending = false;
            }

        }
    }

    /**
     * Any mode other than SHUFFLE, including ones added later, shows the "off" drawable through
     * the default branch. The view is looked up on every call, so nothing is cached here.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Applies the mode to the local playlist, then to the service's copy, then refreshes the
     * indicator and persists the mode. The toast appears only for non-empty feedback. Menu callers
     * pass null so no toast is shown; the indicator click passes a message.
     */
    private void setShuffleMode(PlaylistMode mode, String feedback) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null) {
                    // The service copy is reshuffled only when hasSameOrder says its order differs
                    // from the just-shuffled local list. When it already matches, shuffling it
                    // again would pull the two orders apart.
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    // There is no local list to compare against. Assume
                    // the service list is out of sync and shuffle it.
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // A named preferences file, unlike the getPreferences file used for list position.
        // getPlaylistMode reads the same file and key, so the stored mode wins over the playlist's
        // own mode on the next read.
        SharedPreferences state = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
                Context.MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously. The new mode is on disk before the toast shows and
                // before any later getPlaylistMode call.
                editor.commit();
            }
        }
        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }

    /**
     * The default branch shows the "off" drawable for any mode without its own case.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Same pattern as setShuffleMode: the service first, then the local playlist, then the
     * indicator, then the REPEAT_MODE key in the shared preferences file that getRepeatMode reads
     * first.
     */
    private void setRepeatMode(RepeatMode mode, String feedback) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences state = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
                Context.MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }

    /**
     * Null or empty messages are ignored. The one toast is created with empty text and re-texted
     * on each call, so a new message replaces the one on screen.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the caller says playback is
     * active and the service also holds this playlist; otherwise play shows. The buttons are
     * looked up lazily and cached in their fields.
     */
    private void updatePlayPauseButtons(boolean active) {
        boolean isPlaying = active && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True if the cache service holds a local file for the given URI.
    boolean isCached(String uri) {
        // Null or empty URIs return false before getPath is called. Otherwise the result depends
        // only on whether the mapped local file exists on disk right now.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Sets the local current index, hands the playlist to the service and sends a play intent
     * carrying TRACK_INDEX. The adapter must already be set, because the item is taken from it.
     * Nothing is played when the service reference is still null.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = ((AudioItem) getListAdapter().getItem(position));
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(0);
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", position);
                startService(intent);
                // Nulling the cached title view makes the next updateSeekBar look it up again and
                // fill it with the service's now-playing text.
                trackTitleView = null;
                // If the connection flag is not yet set, this binds again with the same intent.
                // When already connected, the seek bar is refreshed at once instead.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    private void setTotalTimeText(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, which callers do not catch.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return name;
    }

    void setCurrentTimeText(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * statusText is stored even if the view is missing, so onSaveInstanceState can still save the
     * last title and onCreate can put it back.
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
     * Builds a playlist shell with the fixed id, current modes and this class as owner, and
     * publishes it through the manager's static slot before starting EXPAND. The manager can then
     * fill it from the four resource arrays and save it to the JSON file. Progress stays visible
     * until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio41436_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist p = builder.setId("Audio41436/playlist_352942_214224_41436").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (p != null) {
            Audio41436_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio41436_track_files);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio41436_track_titles);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio41436_track_descriptions);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio41436_track_types);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41436_playlist.json");
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The stored value wins, with OFF as the default when the key is absent. Because valueOf never
     * returns null, the fallbacks to the playlist or service run only if the preferences object is
     * null. A stored name not in RepeatMode makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences state = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
                Context.MODE_PRIVATE);
        if (state != null) {
            repeatMode = RepeatMode.valueOf(state.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF; // Default is off.
                }
            }
        }
        return repeatMode;
    }

    /**
     * Mirrors getRepeatMode: the stored PLAYLIST_MODE wins, SEQUENTIAL is the default, and valueOf
     * throws on an unknown stored name. The playlist and service fallbacks run only when no
     * preferences object is returned.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences state = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
                Context.MODE_PRIVATE);
        if (state != null) {
            playlistMode = PlaylistMode.valueOf(state.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    playlistMode = audioService.getPlaylistMode();
                } else {
                    playlistMode = PlaylistMode.SEQUENTIAL; // Default is sequential.
                }
            }
        }
        return playlistMode;
    }

    /**
     * Saves the first visible row and its pixel offset so updateList can restore the exact scroll.
     * For example, row 5 scrolled 30 pixels up is stored as 5 and -30. An empty list gives index 0
     * and top 0, and the current track and playback state are stored when a playlist exists.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences data = getPreferences(MODE_PRIVATE);
        if (data != null) {
            SharedPreferences.Editor edit = data.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True whenever the service holds a playlist that isSamePlaylist matches with this one,
     * whether it is playing, paused or stopped. Many handlers use it to decide between talking to
     * the service and changing only the local cursor.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (playlist.isSamePlaylist(servicePlaylist)) {
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    /**
     * A device with no TelephonyManager is treated as having phone service. Only an explicit
     * PHONE_TYPE_NONE returns false.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Prefers the service's now-playing text unless it equals the no_track string, and appends the
     * URI for downloadable items. Without a service track, it uses the local current item through
     * buildNowPlayingText. If the text is still empty, it falls back to a line naming the app.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isDownloadable()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            nowPlaying = buildNowPlayingText(item);
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * If the refresh item exists, the spinner goes on now and the pending flag is cleared.
     * Otherwise the request is remembered for onCreateOptionsMenu.
     */
    private void showProgressAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }

    /**
     * Clears the spinner if the item exists and always drops the pending request, so a later menu
     * creation does not bring the spinner back.
     */
    final void hideProgressAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressShowing = false;
    }

    /**
     * Looks up the seek bar on every call and enables it only while the service holds this
     * playlist. With a track it sets max to the duration and shows position and total, using 0 and
     * "0:00" when the service reports -1. It schedules the next tick only while playing, and it
     * sets the play/pause buttons.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh change listener is installed on each call. The seek bar is re-found each
                // time, so the listener is bound to the current view.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandlerAlt(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the current playlist through the manager's static slot before starting SAVE,
     * because the manager reads it from there. The reply is a PLAYLIST_SAVED broadcast, which the
     * receiver handles as a no-op.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.action.SAVE", null, this, Audio41436_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41436_playlist.json");
        Audio41436_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The tracker is told before super, because super may finish the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles clicks from the control views wired in onCreate, dispatching on the view id. Null
     * views and unknown ids are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play: {
                    // Play does nothing until the service is bound. Otherwise it sends the local
                    // current index, or 0 when there is no playlist, as TRACK_INDEX together with
                    // player type 0.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.setPlayerType(0);
                        Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                audioService.getClass());
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
                                (playlist != null) ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        Analytics.trackEvent("Audio", "Play", "Audio41436");
                    }
                    break;
                }
                case R.id.pause: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.stop: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.prev: {
                    // When the service holds this playlist, previous and next go through the
                    // service. Otherwise only the local cursor moves and the rows redraw, so
                    // nothing starts playing.
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.next: {
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // The shuffle indicator toggles between the two modes. The repeat indicator cycles
                // OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
                case R.id.indicator_shuffle_box: {
                    PlaylistMode mode = getPlaylistMode();
                    if (mode == PlaylistMode.SEQUENTIAL) {
                        mode = PlaylistMode.SHUFFLE;
                        setShuffleMode(mode, getString(R.string.audio_shuffle_is_on));
                    } else {
                        mode = PlaylistMode.SEQUENTIAL;
                        setShuffleMode(mode, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat_box: {
                    RepeatMode mode = getRepeatMode();
                    switch (mode) {
                        case OFF: {
                            mode = RepeatMode.ONE_TRACK;
                            setRepeatMode(mode, getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            mode = RepeatMode.ALL_TRACKS;
                            setRepeatMode(mode, getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            mode = RepeatMode.OFF;
                            setRepeatMode(mode, getString(R.string.repeat_is_off));
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Item id -1 goes straight to super. Otherwise the id, an adapter position, is shifted by
     * positionOffset into a playlist index. Unknown groups return super's answer directly, and
     * every known group reports handled even if it did nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        if (id != -1) {
            id += positionOffset;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_GROUP_SET_RINGTONE: {
                    // The ringtone, notification and alarm handlers check the same flags that
                    // decided whether their menu entries were added.
                    if (ringtoneEnabled) {
                        setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case CONTEXT_MENU_GROUP_SET_NOTIFICATION: {
                    if (notificationEnabled) {
                        setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case CONTEXT_MENU_GROUP_SET_ALARM: {
                    if (alarmEnabled) {
                        setAsRingtone(id, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case CONTEXT_MENU_GROUP_SHARE: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(id);
                            if (audioItem != null) {
                                String nowPlaying = buildNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // Stores the item and opens the progress dialog. The actual fetch starts in
                // onPrepareDialog, and trackInfoItem is the only hand-off between the two.
                case CONTEXT_MENU_GROUP_GET_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(id);
                        if (item2 != null) {
                            if (!item2.getType().isLiveStream()) {
                            }
                            trackInfoItem = item2;
                            showDialog(Audio41436.DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_GROUP_PLAY_TRACK: {
                    playTrack(id);
                    Analytics.trackEvent("Audio", "Play", "Audio41436");
                    break;
                }
                case CONTEXT_MENU_GROUP_PLAY_FROM_CACHE: {
                    playTrack(id);
                    Analytics.trackEvent("Audio", "Play", "Audio41436");
                    break;
                }
                // Pause and stop act only on the row that is the current index of a playlist the
                // service also holds. Long-pressing any other row does nothing.
                case CONTEXT_MENU_GROUP_PAUSE: {
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isPlaying && playlist.isCurrentIndex(id)) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_GROUP_STOP: {
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isPlaying && playlist.isCurrentIndex(id)) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                // On the current track it also zeroes the service's start position; on any other
                // row it only resets the cached progress for that URI. The rows are redrawn only
                // when something changed. Without a cache service, a non-current row is left as it
                // is.
                case CONTEXT_MENU_GROUP_STOP_AND_REWIND: {
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isPlaying && playlist.isCurrentIndex(id)) {
                            changed = true;
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            audioService.setStartPosition(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(id), 0);
                            }
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(id), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Live streams and non-downloadable items are skipped. The last download argument
                // (true here, false for DOWNLOAD) matches the AUTOPLAY extra in the fallback
                // intent. That intent is used only when the cache service is not bound.
                case CONTEXT_MENU_GROUP_PLAY_AND_CACHE: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio41436");
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_GROUP_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isDownloadable()
                                && !audioItem.getType().isLiveStream()) {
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
                    break;
                }
                // Cancelling needs the bound cache service; unlike download and delete, it has no
                // intent fallback.
                case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD: {
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_GROUP_DELETE_FROM_CACHE: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the player controls, wires click listeners, applies the theme, registers the list
     * for context menus and loads the background. It then restores track info state and picks
     * where the playlist comes from. The order matters, because playlist set-up may call
     * updateList, which needs the list view and the player views in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub audioControls = (ViewStub) findViewById(R.id.music_controls);
        if (audioControls != null) {
            audioControls.setLayoutResource(R.layout.music_controls);
            // Passing -1 (View.NO_ID) makes the inflated controls keep the ids from their own
            // layout. findViewById calls for play, pause, seekbar and the other controls rely on
            // those ids.
            audioControls.setInflatedId(-1);
            View v = audioControls.inflate();
            if (v == null) {
                audioControls.setVisibility(View.GONE);
            } else {
                TextView view = (TextView) v.findViewById(R.id.track_title);
                if (view != null) {
                    try {
                        // A parse failure is swallowed and the title keeps its layout colour.
                        view.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore.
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
        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }
        Analytics.init(this);
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio41436_background_image);
        }
        boolean haveTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                haveTrackInfo = true;
            }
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
            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        restoreSelectionPending = false;
        // If the manager is not already loading, an expandable list is loaded (max age 0 while
        // track info is involved, otherwise 86,400,000 ms = 24 × 60 × 60 × 1000). A plain list is
        // built from resources at once. If a load is already running, for example after rotation,
        // the activity waits for its broadcast.
        if (!Audio41436_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio41436_track_types, R.array.Audio41436_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                long maxAgeMillisecs = 0L;
                if (showingTrackInfo || haveTrackInfo) {
                    maxAgeMillisecs = 0L;
                } else {
                    maxAgeMillisecs = 86400000L; // 24 hours.
                }
                loadPlaylist(maxAgeMillisecs);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setId("Audio41436/playlist_352942_214224_41436")
                        .setTracks(this, R.array.Audio41436_track_files, R.array.Audio41436_track_titles, R.array.Audio41436_track_descriptions, R.array.Audio41436_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateList(listView);
            }
        } else {
            // After a configuration change these flags came back from the bundle. They are
            // recomputed from the resource arrays only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio41436_track_types, R.array.Audio41436_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Audio41436_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        
        // Remember the current display rotation.
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // getRotation returns one of the Surface rotation constants, so the field becomes 0 to
            // 3 once read.
            rotation = display.getRotation();
        }
    }

    /**
     * Entries appear only for a valid playlist index. The item ids are the raw adapter positions;
     * onContextItemSelected adds positionOffset again. The track info entry needs a non-null item,
     * while the others depend only on their flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterMenuInfo.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_GROUP_GET_TRACK_INFO, adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires phone support, matching the check in setAsRingtone,
            // so it is hidden rather than shown and then refused.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(CONTEXT_MENU_GROUP_SET_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_GROUP_SET_NOTIFICATION, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_GROUP_SET_ALARM, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_GROUP_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Runs once per id while the activity lives. trackInfoView is kept in a field so
     * onPrepareDialog and onSaveInstanceState can reach its views. The button and cancel listeners
     * get this activity so they can reset its flags.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT: {
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ResetFlagOnClickListenerAlt(this))
                        .setOnCancelListener(
                                new ResetFlagOnCancelListenerAlt(this))
                        .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                d.setOnCancelListener(new CancelTaskOnCancelListenerAlt(
                        this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share provider gets a snapshot intent made when the menu is created. The refresh item is
     * kept only when refreshNeeded is set, and a progress request that arrived earlier is replayed
     * now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);


        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)
                        item.getActionProvider();
                // The share provider keeps its history of chosen share targets in this file.
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressShowing) {
                showProgressAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the ticker, cancels any running track info task and drops the service and item
     * references. The background drawable is cleared so the view no longer holds its image.
     */
    @Override
    protected void onDestroy() {
        progressTicker.stop();
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap plays the row directly. Negative indices are skipped, and super still runs in
        // every case.
        int index = position + positionOffset;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio41436");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop and share act at once. Refresh saves the scroll position first, so the list returns to
     * it after expansion. Shuffle items report not handled after applying, so ActionBarHelper and
     * super also see them. Repeat items apply only when a playlist exists. Go-to-current-track
     * always shows the no_current_track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio41436");
                Analytics.logEvent("Audio", "Refresh", null);
                handled = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        if (handled) {
            return true;
        } else {
            return ActionBarHelper.handleOptionsItem(this, item) ||
                    super.onOptionsItemSelected(item);
        }
    }

    /**
     * The list position is saved on every pause, so updateList can restore it after a reload or on
     * a later visit.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    /**
     * Runs on every showDialog. For track info it fills five labelled rows, hiding the heading,
     * rule and text of each one that is empty; a missing title shows a placeholder. For the
     * progress dialog it starts the fetch that matches the item type.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        } else {
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeadingTextView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingTextView != null) {
                            artistHeadingTextView.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingTextView != null) {
                            artistHeadingTextView.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeadingTextView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingTextView != null) {
                            albumHeadingTextView.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingTextView != null) {
                            albumHeadingTextView.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeadingTextView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingTextView != null) {
                            yearHeadingTextView.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingTextView != null) {
                            yearHeadingTextView.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeadingTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingTextView != null) {
                            shoutcastHeadingTextView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingTextView != null) {
                            shoutcastHeadingTextView.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeadingTextView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingTextView != null) {
                            descriptionHeadingTextView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll position is applied through a posted runnable, so it
                                // runs after this prepare step rather than against a view that may
                                // not be laid out yet.
                                scrollView.post(new ScrollToPositionRunnableAlt2(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeadingTextView != null) {
                            descriptionHeadingTextView.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams go to UrlInfoTask with the URI, assets to AssetInfoTask with an
                // opened file descriptor, and anything else to FileInfoTask with the URI. The task
                // is stored so onDestroy and the cancel listener can cancel it.
                boolean isStream = item.getType().isLiveStream();
                trackInfoItem = item;
                if (isStream) {
                    StreamInfoCallback callback = new StreamInfoCallback(this, item);
                    UrlInfoTask task = new UrlInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    TrackMetadataCallbackAlt callback = new TrackMetadataCallbackAlt(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String uri = item.getUri();
                            String dir = (playlist != null) ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder. With folder "audio"
                            // and URI "01.mp3", the file opened is "audio/01.mp3". A null or empty
                            // folder leaves the URI unchanged.
                            if (dir != null && !"".equals(dir)) {
                                uri = dir + '/' + uri;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(uri);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoFallbackTaskAlt(this, item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // A null item posts a toast runnable and logs the case. The progress dialog has no
                // task behind it at this point.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoToastAlt(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Checks the radio entries that match the stored modes each time the menu opens. Any repeat
     * mode without its own case maps to the "off" entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                PlaylistMode mode = getPlaylistMode();
                MenuItem subMenuItem = subMenu.findItem((mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int id;
                switch (mode) {
                    case OFF: {
                        id = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        id = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        id = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        id = R.id.repeat_mode_off;
                        break;
                    }
                }
                MenuItem subMenuItem = subMenu.findItem(id);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable list is reconsidered on restart. EXPANDED status rebuilds the list;
        // SAVED reloads the saved file with a 24 hour max age. Any other status leaves the current
        // list alone.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio41436_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L); // Max age is 24 hours.
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is read here. The other saved keys are read in onCreate.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so resuming later does not restore a stale scroll
        // position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the flag again.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Every key written here must match the one read in onCreate or onRestoreInstanceState. The
     * track info scroll offset is captured only while the dialog is showing. The trackInfoItem
     * entry is written only when an item exists, so its absence restores as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        streamMode = PodcastPreferences.getPlayerType(this);
        // The two flags keep onStart from binding twice when it runs again before onStop.
        // BIND_AUTO_CREATE starts the service if it is not already running.
        if (!serviceConnected && !serviceBinding) {
            // Bind to an existing audio service, or start one if it isn't
            // already running.
            serviceBinding = true;
            Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The service's state, now-playing text, position, track and error broadcasts all go to
        // one receiver. Each receiver is created only while its field is null, which keeps
        // registration from being doubled.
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
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Brings the seek bar and buttons up to date at once, because the state may have changed
        // while the activity was stopped.
        updateSeekBar();
        Analytics.activityStart(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable list is saved on stop unless the manager is busy, so a load or expansion
        // still in flight is not overwritten.
        if (playlistExpandable) {
            if (!Audio41436_PlaylistManager.isBusy(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // A made or still pending connection is unbound. Both flags are then reset so the next
        // onStart binds again.
        if (serviceConnected || serviceBinding) {
            // Unbind from the audio service.
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;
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
        // Cached views are dropped, so the next updateSeekBar and setTrackTitle look them up
        // again. The spinner is also hidden so it does not linger while the activity is not
        // visible.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        ActivityTracker.onStop(this);
        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Forgets the task that gets the track info (first step of every track info result).
     */
    void resetTrackInfo() {
        trackInfoTask = null;
    }

    /**
     * A new track info dialog opens scrolled to the top.
     */
    void fillTrackInfo() {
        trackInfoScrollY = 0;
    }

    /**
     * Forgets the item whose track info was requested, so a restore does not fetch it again.
     */
    void saveTrackInfoState() {
        trackInfoItem = null;
    }

    /**
     * Called with no activity at hand, so there is no state to update here.
     */
    static void refreshPlayerUi() {
    }

    /**
     * Position (ms) where the service starts the track it is handed on connecting. No position is
     * kept for this screen, so tracks start at the beginning.
     */
    static int getStartItem() {
        return 0;
    }

    /**
     * Last step of connecting to the service: starts a pass of the refresh task over the cache
     * states of the playlist. onStop() cancels it.
     */
    void onAudioServiceReady() {
        // Cancels any earlier refresh task first, so at most one runs. The new task is given this
        // activity before execute, because it reads the playlist and cache service from here.
        onCacheServiceLost();
        loadTask = new PlaylistRefreshTask41436();
        loadTask.activity = this;
        loadTask.execute();
    }

    /**
     * Cancels the refresh task, which reads cacheService, when the cache service goes away.
     */
    void onCacheServiceLost() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }


    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Audio41436 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            Audio41436 activity = this.activity;

        }
    }

    // This receiver gets events from the audio service sent when audio finishes,
    // is paused, is resumed, etc.
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio41436 activity;

        public AudioServiceReceiver(Audio41436 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service holds this playlist, so events from
            // another list never touch this screen.
            if (activity.isPlayingPlaylist()) {
                if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                    String stateDesc = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
                    intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                    // valueOf throws for a missing or unknown state name. The service must send
                    // one of the PlaybackState names.
                    PlaybackState state = PlaybackState.valueOf(stateDesc);
                    switch (state) {
                        case Playing: {
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTicker != null) {
                                if (activity.currentTimeView != null) {
                                    activity.progressTicker.start();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        }
                        case Paused: {
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTicker != null) {
                                activity.progressTicker.stop();
                            }
                            break;
                        }
                        // On Stopped the seek bar and time go back to zero and the buttons show
                        // play. The title is cleared unless it already shows the no_track string.
                        case Stopped: {
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTicker != null) {
                                if (activity.currentTimeView != null) {
                                    activity.progressTicker.start();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (activity.statusText != null) {
                                if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                    activity.setTrackTitle("");
                                }
                            }
                            break;
                        }
                        // On Preparing the title is taken from the service and pause is shown
                        // before audio starts, so the controls react at once.
                        case Preparing: {
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTicker != null) {
                                if (activity.currentTimeView != null) {
                                    activity.progressTicker.start();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            break;
                        }
                    }

                    // After any state change the rows are redrawn, so per-row playback indicators
                    // follow the service.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position is in the same units as the seek bar maximum, which
                        // updateSeekBar sets from the service duration. A missing extra moves the
                        // bar to 0.
                        int pos = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(pos);
                        activity.setCurrentTimeText(TimeFormatter.format(pos));
                    }
                } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text becomes the no_track string. Non-empty text is blanked while the
                    // service is stopped, unless the title already shows no_track, which keeps a
                    // stopped player from showing a stale title.
                    String statusText = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
                    if (statusText == null || statusText.length() == 0) {
                        statusText = activity.getString(R.string.no_track);
                    } else {
                        if (activity.audioService != null) {
                            if (activity.audioService.getState() == PlaybackState.Stopped) {
                                if (activity.statusText != null) {
                                    if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                        statusText = "";
                                    }
                                }
                            }
                        }
                    }
                    activity.setTrackTitle(statusText);
                } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do.
                } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action)) {
                    // Error messages take the title slot. A null message leaves the title as it
                    // is.
                    String msg = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
                    if (msg != null) {
                        activity.setTrackTitle(msg);
                    }
                }
            }
        }
    }

    // This receiver gets events from the playlist manager.
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio41436 activity;

        public PlaylistManagerReceiver(Audio41436 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service
                // against the old local list. A service with no playlist also counts.
                boolean isPlaying = (activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist newPlaylist = Audio41436_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    Playlist p = activity.playlist;
                    syncWithService:
                    if (activity.audioService != null && p != null) {
                        Playlist servicePlaylist = activity.audioService.getPlaylist();
                        if (servicePlaylist != null) {
                            Playlist.checkState();
                            // Index repair is skipped only when the service already holds this
                            // very playlist object. Only the playback state is then copied below.
                            if (servicePlaylist != activity.playlist) {
                                if (servicePlaylist.isSamePlaylist(p)) {
                                    // Copy current position and playback state from the service playlist.
                                    int index = servicePlaylist.getCurrentIndex();
                                    // Index repair example: the service playlist says index 3, but
                                    // the service's current item is not the item at 3. The item is
                                    // then looked up in the new list, by equality first and by URI
                                    // second. If found at 5, index 5 becomes current; if not
                                    // found, -1 fails isValidIndex and the index is left as it
                                    // was.
                                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                                            activity.audioService.getCurrentItem())) {
                                        // Try to locate current item in the new list.
                                        index = -1;
                                        AudioItem currentItem = activity.audioService.getCurrentItem();
                                        if (currentItem != null) {
                                            index = p.indexOf(currentItem);
                                            if (index == -1) {
                                                // Try to locate current item by URI in the new list.
                                                index = p.indexOfUri(currentItem.getUri());
                                            }
                                        }
                                    }
                                    if (p.isValidIndex(index)) {
                                        p.setCurrentIndex(index);
                                    }
                                } else {
                                    // The service plays another playlist; leave it alone.
                                    break syncWithService;
                                }
                            }
                            p.setPlaybackState(activity.audioService.getState());
                        }

                        // Copy new file list to service.
                        activity.audioService.setPlaylist(p);
                        activity.audioService.setPlayerType(0);

                    }
                    activity.updateList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    // After a load the playlist is saved again through the manager, and the
                    // PLAYLIST_SAVED reply is a no-op.
                    activity.savePlaylist();

                    if (isPlaying) {
                        // Send new playlist to the service.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(0);
                    }

                    activity.updateSeekBar();

                    // After a reload the seek bar may have rescheduled its tick. The ticker is
                    // stopped when the service is paused on this list.
                    if (activity.audioService != null && activity.isPlayingPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.progressTicker != null) {
                                activity.progressTicker.stop();
                            }
                        }
                    }
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list means the playlist is built again from resources through
                // expansion.
                activity.expandPlaylist();
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isPlaying = (activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist newPlaylist = Audio41436_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    Playlist p = activity.playlist;
                    syncWithService:
                    if (activity.audioService != null && p != null) {
                        Playlist servicePlaylist = activity.audioService.getPlaylist();
                        if (servicePlaylist != null) {
                            Playlist.checkState();
                            // As in the loaded case, the service's playlist is repaired only when
                            // it is a different object for the same list. A service holding
                            // another list is left untouched.
                            if (servicePlaylist != activity.playlist) {
                                if (servicePlaylist.isSamePlaylist(p)) {
                                    // Copy current position and playback state from the service playlist.
                                    int index = servicePlaylist.getCurrentIndex();
                                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                                            activity.audioService.getCurrentItem())) {
                                        // Try to locate current item in the new list.
                                        index = -1;
                                        AudioItem currentItem = activity.audioService.getCurrentItem();
                                        if (currentItem != null) {
                                            index = p.indexOf(currentItem);
                                            if (index == -1) {
                                                // Try to locate current item by URI in the new list.
                                                index = p.indexOfUri(currentItem.getUri());
                                            }
                                        }
                                    }
                                    if (p.isValidIndex(index)) {
                                        p.setCurrentIndex(index);
                                    }
                                } else {
                                    // The service plays another playlist; leave it alone.
                                    break syncWithService;
                                }
                            }
                            p.setPlaybackState(activity.audioService.getState());
                        }

                        // Copy new file list to service.
                        activity.audioService.setPlaylist(p);
                        activity.audioService.setPlayerType(0);

                    }
                    activity.updateList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlaylistMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());

                    if (isPlaying) {
                        // Send new playlist to the service.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(0);
                    }
                }
                // Progress is hidden even when the manager's slot held no playlist, so the spinner
                // does not stay on after the expand reply.
                activity.hideProgressAction();
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do.
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusMessage = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
                if (statusMessage != null) {
                    // valueOf throws for an unknown status name. Only ERROR_EXPANDING clears the
                    // spinner; other error statuses leave it showing.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            activity.hideProgressAction();
                            break;
                        }
                    }
                }
            }
        }
    }

    // This receiver gets events from the ringtone service sent when the ringtone
    // is set or an error occurs.
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio41436 activity;

        public SetRingtoneReceiver(Audio41436 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }
}
