/*
 * Runs a list screen for one fixed audio playlist and drives AudioService for it. The playlist is
 * either built directly from four resource arrays or loaded and expanded by
 * Audio41435_PlaylistManager, whose result arrives through the playlist receiver. onStart binds
 * the player service and registers three broadcast receivers, and onStop undoes both, so UI
 * updates from broadcasts only happen between them. Buttons, list clicks and context menu entries
 * send play, pause, stop, next or previous intents to the service. Repeat and shuffle modes are
 * stored in the named AudioActivity preferences and pushed to both the activity's playlist and the
 * service. Track info is fetched while dialog 3 shows and displayed in dialog 2.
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

public class Audio41435 extends SherlockListActivity implements
        View.OnClickListener {

    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
     * "list" screen.
     */
    private static HomeAsUpChecker themeHelper;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
     * "StatusText", restored in onCreate, and compared with the no_track string by the service
     * receiver to decide whether a stop or empty text clears the title.
     */
    String statusText;

    /**
     * True when the track resource arrays need loading or expanding through
     * Audio41435_PlaylistManager instead of being built directly; it gates the save in onStop and
     * the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state read in onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when the refresh
     * action is not wanted.
     */
    private MenuItem refreshMenuItem;
    /**
     * Pending spinner request: set when showRefreshProgress runs before the menu exists, so
     * onCreateOptionsMenu can show the spinner later; saved as "StartProgressWhenActionReady".
     */
    private boolean refreshProgress;
    /**
     * Whether the options menu keeps the refresh item; set only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * One-shot request for refreshList to start track 0 when the service is idle or stopped on
     * another playlist; cleared after that check runs.
     */
    boolean needsListSync;
    /**
     * Added to list positions to get playlist indices in list clicks and both context menu
     * handlers.
     */
    private int listOffset;

    /**
     * Feature switches: shareVisible keeps the share action in the options menu, the other four
     * gate both the matching context menu entries and their handlers.
     */
    private boolean shareVisible = true;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    // Context Menu
    private static final int MENU_GROUP_RINGTONE = 1;
    /**
     * Group ids are the switch keys in onContextItemSelected; within each group the item id
     * carries the list position of the row that was long-pressed.
     */
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PLAY_FROM_BEGINNING = 15;

    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESET = 18;
    private static final int MENU_GROUP_UNDOWNLOAD = 19;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_DOWNLOAD_PLAY = 11;
    private static final int MENU_GROUP_DELETE_CACHED_FILE = 13;

    /**
     * Item whose info was requested; saved as "GettingTrackInfo" so a fetch can restart after the
     * activity is recreated.
     */
    AudioItem trackInfoItem;
    /**
     * Inflated once in onCreateDialog(2) and filled in onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Fetched track details shown in dialog 2; a null or empty field hides its heading, line and
     * text there. All of them are saved and restored with instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, saved only while it shows and zeroed by
     * fillTrackInfo.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    AsyncLoadTask expandTask;
    /**
     * Running info fetch, cancelled in onDestroy; onPrepareDialog picks a URL, asset or file task
     * depending on the item.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * Bound cache service or null; download and delete actions fall back to starting
     * AudioCacheService with an intent when it is null, and isCached returns false.
     */
    AudioCacheService cacheService;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheStateRefreshTask cacheTask;
    boolean cacheReady;

    /**
     * Bound player service; null until a connection supplies it and cleared in onDestroy, so
     * nearly every use checks it first.
     */
    AudioService audioService;
    private Audio41435$AudioServiceReceiver audioServiceReceiver;

    private Audio41435$SetRingtoneReceiver ringtoneReceiver;
    private Audio41435$PlaylistManagerReceiver playlistReceiver;
    private ImageView backgroundImage;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Playlist shown in the list. The playlist receiver replaces it after a load or expand, and
     * isSamePlaylist against the service's playlist tells whether this screen's list is the one
     * playing.
     */
    Playlist currentPlaylist;

    /**
     * Created on first use and reused, so quick successive messages replace the shown text instead
     * of queueing toasts.
     */
    private Toast toast = null;
    /**
     * serviceBinding marks a bind request in flight so onStart does not bind twice; onStop unbinds
     * when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Posts the track-info fallback and error toast runnables from onPrepareDialog.
     */
    private final Handler handler = new Handler();

    boolean expandOnResume = false;

    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;

    /**
     * Connection used by every bindService and unbindService call for the player service.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection41435(this);
    boolean blinkVisible; // Whether the next blink step shows the elapsed time.
    /**
     * Started by startTimeBlink, stopped by stopTimeBlink and onDestroy.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ProgressTimerCallback41435(this));
    /**
     * Posted on the seek bar one second after updateSeekBar sees the service playing.
     */
    Runnable progressUpdater = new ProgressUpdater41435(this);

    private static boolean enabledFlag = true;
    /**
     * -1 means not resolved yet; onCreate resolves it once from ActionBarHelper and later calls
     * reuse it.
     */
    int themeIndex = -1;

    static {
        // Created once when the class loads.
        themeHelper = new HomeAsUpChecker();
    }

    /**
     * Builds "title (album, artist, year)" leaving out empty parts, then appends the URI for
     * downloadable tracks, and wraps the result in the listening_to string. Example: title "Track
     * 1", album "", artist "X", year "2010", not downloadable gives "Track 1 (X, 2010)". An
     * untitled track uses only its URI, and a null track wraps an empty description.
     */
    private String describeTrack(AudioItem track) {
        String description = "";

        if (track != null) {
            description = track.getTitle();

            if (description != null && description.length() > 0) {
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getYear();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    description += " (";

                    if (hasAlbum) {
                        description += album;

                        if (hasArtist) {
                            description += ", " + artist;
                        }

                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasArtist) {
                        description += artist;

                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasYear) {
                        description += year;
                    }

                    description += ")";
                }

                // The URI is appended only in the titled case, since an untitled track already
                // shows its URI.
                if (track.isDownloadable()) {
                    if (description.length() > 0) {
                        description += " ";
                    }

                    description += track.getUri();
                }
            } else {
                String uri = track.getUri();
                if (uri != null && uri.length() > 0) {
                    description = track.getUri();
                } else {
                    description = "";
                }
            }
        }

        description = getString(R.string.listening_to, description);
        return description;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index holds an
     * item, the item is not a live stream, and for a ringtone that the device has a phone radio;
     * each failure shows its own toast. When all pass, the item, the playlist folder and the type
     * go to SetRingtoneService, whose outcome is broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (currentPlaylist != null) {
                AudioItem track = null;

                if (currentPlaylist.isValidIndex(position)) {
                    track = currentPlaylist.getItem(position);
                }

                if (track != null) {
                    // Live streams are refused with the sound type named in the toast via
                    // getTypeLabel; only the ringtone type needs telephony, notification and alarm
                    // sounds are allowed without it.
                    if (track.getType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeLabel(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony()
                            && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM",
                                track);
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER",
                                currentPlaylist.getFolder());
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeLabel(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing maxAge in milliseconds; the
     * outcome comes back to the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     * onCreate passes 86400000 (24 hours) or 0, onRestart 86400000.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.action.LOAD",
                null, this, Audio41435_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", "Audio41435_playlist.json");
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the scroll saved by saveListPosition. A null ListView makes the call do nothing.
     */
    void refreshList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, currentPlaylist,
                        R.layout.audio_list_row_audio41435));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }

            // getPreferences is this activity's own file, separate from the named AudioActivity
            // file that holds the modes.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (needsListSync && currentPlaylist != null
                    && audioService != null) {
                boolean currentTrackInList = currentPlaylist
                        .isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts when the service has nothing loaded, or is stopped on another
                // playlist; a playing or paused service, or a stopped one on this list, is left
                // alone.
                boolean mustResetTrack = audioService.isIdle()
                        || (audioService.isStopped() && (!currentTrackInList));

                if (mustResetTrack) {
                    playTrack(0);
                }

                needsListSync = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon; a missing view is skipped.
     */
    private void updateShuffleIcon(PlaylistMode mode) {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);

        if (shuffleIcon != null) {
            switch (mode) {
            case SEQUENTIAL:
                shuffleIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the mode to the activity's list and to the service's list, updates the icon, stores
     * the mode name under PLAYLIST_MODE and toasts message when non-empty. Menu callers pass null
     * to skip the toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);

            // Switching to SHUFFLE reshuffles at once; switching to SEQUENTIAL only changes the
            // mode flag.
            if (mode == PlaylistMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }

        Playlist serviceList = (audioService != null) ? (audioService
                .getPlaylist()) : (null);
        if (serviceList != null) {
            serviceList.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                if (currentPlaylist != null) {
                    // The service list is shuffled only when hasSameOrder reports it differs from
                    // the activity's list; with no activity list it is always shuffled.
                    if (!serviceList.hasSameOrder(currentPlaylist)) {
                        serviceList.shuffle();
                    }
                } else {
                    serviceList.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // getPlaylistMode reads this back with valueOf, so the stored value must stay an
                // enum constant name.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Any unlisted mode shows the off icon; a missing view is skipped.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIcon != null) {
            switch (mode) {
            case OFF:
                repeatIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIcon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Unlike setPlaylistMode, the service gets the mode through its own setRepeatMode rather than
     * through its playlist; the name is stored under REPEAT_MODE and toasted when message is
     * non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (currentPlaylist != null) {
            currentPlaylist.setRepeatMode(mode);
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
                MODE_PRIVATE);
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
     * Null or empty messages are dropped.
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
     * When showPlayButton is true the play button hides and pause shows; that happens only when
     * isPlaying is true and the service plays this screen's playlist. Otherwise play shows and
     * pause hides, so exactly one of them is visible whenever both views exist.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPlayButton = false;
        if (isPlaying && isPlayingPlaylist()) {
            showPlayButton = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPlayButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPlayButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service gives for that URI.
     */
    static boolean isCached(Audio41435 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getPath(uri)).exists();
    }

    private void playTrack(int position) {
        if (currentPlaylist != null) {
            // The index is set on the activity's list first so the service receives the list
            // already pointing at it.
            currentPlaylist.setCurrentIndex(position);
        }

        // A null item or unbound service ends the call after the index change.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(currentPlaylist);
            audioService.setPlayerType(0);
            audioService.setAutoPlay(false);

            // The play intent carries the index; starting the service keeps it running apart from
            // any binding.
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", position);
            startService(intent);

            // Clearing the cached title view makes the next updateSeekBar fetch the service's
            // now-playing text again.
            trackTitleView = null;

            // Without a bind yet, bind with the same intent and let the connection drive the next
            // update; with one, refresh the seek bar now.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Carries the service's current track and state over to a reloaded playlist.
    static void syncServicePlaylist(Audio41435 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service already holds this exact object, no index search is needed and
                // only the state is copied.
                if (servicePlaylist != activity.currentPlaylist) {
                    // A list with another identity stays untouched, and the service keeps its own.
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }

                    // Reuses the service's index when it still points at the playing item, else
                    // looks the item up in the new list by equality, then by URI. Example: service
                    // index 3 holds the playing item, so the new list gets index 3; with index -1
                    // and the item found by URI at 5, it gets 5.
                    int indexMatch = servicePlaylist.getCurrentIndex();
                    if (indexMatch == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(indexMatch),
                                    activity.audioService.getCurrentItem())) {
                        AudioItem nowPlaying = activity.audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            indexMatch = playlist.indexOf(nowPlaying);
                            if (indexMatch == -1) {
                                indexMatch = playlist.indexOfUri(nowPlaying.getUri());
                            }
                        } else {
                            indexMatch = -1;
                        }
                    }

                    // -1 or an out-of-range index leaves the new list's index unchanged.
                    if (playlist.isValidIndex(indexMatch)) {
                        playlist.setCurrentIndex(indexMatch);
                    }
                }

                // The new list takes the service's state so rows show playing or paused correctly.
                playlist.setPlaybackState(activity.audioService.getState());
            }

            // Also reached when the service had no playlist, so the new list is handed over in
            // that case too.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.setPlayerType(0);
        }
    }

    /**
     * The view is looked up once and cached; a missing view is skipped.
     */
    private void setTotalTime(String totalTime) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotal != null) {
            timeTotal.setText(totalTime);
        }
    }

    /**
     * Accepts only the three RingtoneManager types used by the context menu; any other value
     * throws IllegalArgumentException.
     */
    private String getTypeLabel(int ringtoneType) {
        String ringtoneTypeLabel;

        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            ringtoneTypeLabel = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneTypeLabel = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            ringtoneTypeLabel = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return ringtoneTypeLabel;
    }

    /**
     * Looked up lazily; the field stays cached, and stopTimeBlink needs it set before it acts.
     */
    void setCurrentTime(String currentTime) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrent != null) {
            timeCurrent.setText(currentTime);
        }
    }

    /**
     * statusText is stored before the view lookup, so the title survives into onSaveInstanceState
     * even without a view; onStop and playTrack null the view cache to force a new lookup.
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

    /**
     * Builds a playlist with the fixed id and the stored modes, hands it to the manager, and
     * starts EXPAND with the four track resource arrays and the JSON filename;
     * SAVE_AFTER_EXPANDING asks for the file to be written afterwards. The refresh spinner shows
     * until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio41435_PlaylistManager.class);

        Playlist reusablePlaylist = new PlaylistBuilder(this)
                .setId(
                        "Audio41435/playlist_352942_214224_41435")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
                .build();

        // If building fails, the list shows whatever currentPlaylist already holds.
        if (reusablePlaylist != null) {
            Audio41435_PlaylistManager.setPlaylist(reusablePlaylist);

            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio41435_track_files);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio41435_track_titles);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio41435_track_descriptions);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio41435_track_types);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                    "Audio41435_playlist.json");
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE from the named preferences, defaulting to OFF; the playlist, service, OFF
     * chain applies only when getSharedPreferences returns null. valueOf throws if a stored name
     * is not a RepeatMode constant.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }

        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Reads PLAYLIST_MODE with a SEQUENTIAL default; the fallback chain applies only when
     * getSharedPreferences returns null, and valueOf throws on an unknown stored name.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Saves the first visible row and its pixel offset so refreshList can restore the exact
     * scroll, plus the playlist's state and current index. Example: row 12 scrolled 30 px past the
     * top saves listIndex 12 and listTop -30.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstVisibleChild = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int top = (firstVisibleChild == null) ? (0) : (firstVisibleChild
                .getTop());

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (currentPlaylist != null) {
                    PlaybackState playbackState = currentPlaylist.getPlaybackState();
                    editor.putString("playerState", playbackState.name());
                    int currentTrack = currentPlaylist.getCurrentIndex();
                    editor.putInt("currentTrack", currentTrack);
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when a service is bound, a playlist exists and isSamePlaylist matches it with the
     * service's playlist; most UI updates and receiver actions depend on it.
     */
    final boolean isPlayingPlaylist() {
        boolean playing = false;
        if (audioService != null && currentPlaylist != null) {
            playing = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
        }

        return playing;
    }

    // Stops the blinking of the elapsed time and leaves it shown.
    static void stopTimeBlink(Audio41435 activity) {
        // Acts only once the elapsed-time view has been looked up, and then leaves it visible
        // whatever step the blink was at.
        if (activity.progressTimer != null && activity.timeCurrent != null) {
            activity.progressTimer.stop();
            activity.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes telephony unless the manager reports PHONE_TYPE_NONE; a missing TelephonyManager
     * counts as present, and SIP or unknown types count as present too.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;

        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            int type = telephony.getPhoneType();

            switch (type) {
            case TelephonyManager.PHONE_TYPE_CDMA:
            case TelephonyManager.PHONE_TYPE_GSM:
                hasTelephony = true;
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                hasTelephony = false;
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
            default:
                hasTelephony = true;
                break;
            }
        }

        return hasTelephony;
    }

    /**
     * Prefers what the service is playing: the listening_to text with the now-playing title, plus
     * the URI when downloadable. Without a service track it describes the playlist's current item,
     * and if the text is still empty it uses the app name. The result is a plain-text ACTION_SEND
     * intent.
     */
    private Intent buildShareIntent() {
        String title = "";

        AudioItem audioItem = null;
        if (audioService != null && audioService.hasTrack()) {
            String track = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a title.
            if (track != null && track.length() > 0
                    && !track.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, track);
            }

            audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isDownloadable()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += audioItem.getUri();
            }
        } else if (currentPlaylist != null
                && currentPlaylist.getCurrentIndex() != -1) {
            title = describeTrack(currentPlaylist.getCurrentItem());
        }

        if (title.length() == 0) {
            title = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeIndex));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);

        return shareIntent;
    }

    /**
     * With the menu item present the spinner shows now; otherwise the request is remembered for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgress = false;
        } else {
            refreshProgress = true;
        }
    }

    /**
     * Finds the seek bar if onStop cleared it, then zeroes it and the elapsed time; the total time
     * is left as is.
     */
    static void resetSeekBar(Audio41435 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }

        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }

        activity.setCurrentTime("0:00");
    }

    /**
     * Also drops any pending request, so a later onCreateOptionsMenu does not show the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshProgress = false;
    }

    /**
     * Enables the bar only while this screen's playlist is playing, then copies duration, position
     * and title from the service, schedules the next progress update and sets the buttons.
     * Otherwise the bar is disabled.
     */
    final void updateSeekBar() {
        // Looked up on every call because onStop nulls the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // The bar's range is the track duration, so progress values from
                    // POSITION_CHANGED broadcasts fit it.
                    seekBar.setMax(audioService.getDuration());

                    // Only after the title view was dropped, by onStop or playTrack, is the title
                    // reloaded from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPos = audioService.getPosition();
                    // -1 from the service means no position and is shown as 0:00; the same holds
                    // for the duration below.
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTime(TimeFormatter.format(currentPos));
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

                    // Only while playing is an update posted one second later.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler41435(
                        this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands currentPlaylist to the manager and starts SAVE with the same JSON filename that
     * loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.action.SAVE",
                null, this, Audio41435_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                "Audio41435_playlist.json");
        Audio41435_PlaylistManager.setPlaylist(currentPlaylist);
        startService(intent);
    }

    // Makes the elapsed time blink while playback is paused.
    static void startTimeBlink(Audio41435 activity) {
        if (activity.progressTimer != null) {
            activity.progressTimer.start();
        }
    }

    /**
     * Icons follow the stored preferences, not the playlist objects.
     */
    static void updateModeIcons(Audio41435 activity) {
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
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

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Gives the service this list, then plays the list's current index, or 0 without a
            // playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.setPlayerType(0);

                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int index = (currentPlaylist != null) ? (currentPlaylist
                            .getCurrentIndex()) : (0);
                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", index);
                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    Analytics.trackEvent("Audio", "Play",
                            "Audio41435");
                }
            } else if (id == R.id.pause) {
                // Pause and stop only send intents when a service is bound.
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When this playlist is playing, the service changes track; otherwise only the
                // activity's list cursor moves and the rows redraw, without starting playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.previous();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE with a toast for the new mode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each new mode.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    /**
     * The item id is the list position set in onCreateContextMenu, and listOffset turns it into a
     * playlist index. Each known group reports handled even when disabled or when nothing could be
     * done; unknown groups and id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;

            switch (item.getGroupId()) {
            case MENU_GROUP_RINGTONE:
                // A disabled entry is still consumed, silently.
                if (ringtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }

                handled = true;
                break;
            case MENU_GROUP_NOTIFICATION:
                if (notificationEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }

                handled = true;
                break;
            case MENU_GROUP_ALARM:
                if (alarmEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }

                handled = true;
                break;
            case MENU_GROUP_SHARE:
                if (shareEnabled) {
                    Intent intent = null;

                    // Shares the long-pressed track, described by describeTrack, rather than the
                    // one playing.
                    if (currentPlaylist != null) {
                        AudioItem track = currentPlaylist.getItem(position);

                        if (track != null) {
                            String title = describeTrack(track);
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeIndex));
                            }

                            intent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(
                                    android.content.Intent.EXTRA_TEXT, title);
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                handled = true;
                break;
            case MENU_GROUP_PLAY_FROM_BEGINNING:
                playTrack(position);
                Analytics.trackEvent("Audio", "Play",
                        "Audio41435");
                handled = true;
                break;
            case MENU_GROUP_PAUSE:
                // Pause and stop act only when the chosen row is the current index of a list that
                // is the same playlist the service holds; other rows are ignored.
                if (audioService != null && currentPlaylist != null) {
                    boolean currentTrackInList = currentPlaylist
                            .isSamePlaylist(audioService.getPlaylist());
                    boolean isResumeItem = currentPlaylist.isCurrentIndex(position);

                    if (currentTrackInList && isResumeItem) {
                        audioService.setPlayerType(0);
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }

                handled = true;
                break;
            case MENU_GROUP_STOP:
                if (audioService != null && currentPlaylist != null) {
                    boolean currentTrackInList = currentPlaylist
                            .isSamePlaylist(audioService.getPlaylist());
                    boolean isResumeItem = currentPlaylist.isCurrentIndex(position);

                    if (currentTrackInList && isResumeItem) {
                        audioService.setPlayerType(0);
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }

                handled = true;
                break;
            // For the service's current row, seeks to 0 and clears stored progress; for any other
            // row only stored progress is cleared, which needs the cache service. Rows redraw only
            // when something was reset.
            case MENU_GROUP_RESET:
                if (audioService != null && currentPlaylist != null) {
                    boolean currentTrackInList = currentPlaylist
                            .isSamePlaylist(audioService.getPlaylist());
                    boolean isResumeItem = currentPlaylist.isCurrentIndex(position);
                    boolean reset = false;

                    if (currentTrackInList && isResumeItem) {
                        audioService.setPlayerType(0);
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setProgress(
                                    currentPlaylist.getUri(position), 0);
                        }

                        reset = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(
                                currentPlaylist.getUri(position), 0);
                        reset = true;
                    }

                    if (reset) {
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }

                handled = true;
                break;
            case MENU_GROUP_PLAY:
                playTrack(position);
                Analytics.trackEvent("Audio", "Play",
                        "Audio41435");
                handled = true;
                break;
            // Skips items that are not downloadable or are live streams. With the cache service
            // bound, the download is requested directly; otherwise an intent starts
            // AudioCacheService with the URI and the autoplay flag, true here and false for plain
            // download.
            case MENU_GROUP_DOWNLOAD_PLAY:
                if (currentPlaylist != null) {
                    AudioItem track = currentPlaylist.getItem(position);
                    if (track != null && track.isDownloadable()) {
                        if (!track.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(track.getUri(), false,
                                        true);
                            } else {
                                Intent intent = new Intent(
                                        "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        track.getUri());
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }

                            Analytics.trackEvent("Audio", "Play",
                                    "Audio41435");
                        }
                    }
                }

                handled = true;
                break;
            case MENU_GROUP_DOWNLOAD:
                if (currentPlaylist != null) {
                    AudioItem track = currentPlaylist.getItem(position);

                    if (track != null && track.isDownloadable()) {
                        if (!track.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(track.getUri(), false,
                                        false);
                            } else {
                                Intent intent = new Intent(
                                        "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        track.getUri());
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                }

                handled = true;
                break;
            // Needs the bound cache service; unlike UNDOWNLOAD it has no intent fallback.
            case MENU_GROUP_DELETE_CACHED_FILE:
                if (currentPlaylist != null && cacheService != null) {
                    AudioItem audioItem = currentPlaylist.getItem(position);
                    if (audioItem != null) {
                        cacheService.deleteCachedFile(audioItem.getUri());
                    }
                }

                handled = true;
                break;
            case MENU_GROUP_UNDOWNLOAD:
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }

                handled = true;
                break;
            case MENU_GROUP_TRACK_INFO:
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(position);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // The item is remembered first because showDialog(3) opens the progress
                        // dialog, whose onPrepareDialog starts the fetch for it.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }

                handled = true;
                break;
            default:
                return super.onContextItemSelected(item);
            }

        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Load music controls if available
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The controls layout is inflated into the stub before the button lookups below, which
        // search the activity's views.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated root's own id instead of replacing it.
            stub.setInflatedId(ViewStub.NO_ID);
            View stubContent = stub.inflate();
            if (stubContent != null) {
                TextView titleText = (TextView) stubContent
                        .findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        // A parse failure leaves the layout's own color.
                        int titleColor = ColorParser.parse("#bebebe");
                        titleText.setTextColor(titleColor);
                    } catch (IllegalArgumentException e) {
                        // Leave text color alone
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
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

        ImageButton btnPrevious = (ImageButton) findViewById(R.id.prev);
        if (btnPrevious != null) {
            btnPrevious.setOnClickListener(this);
        }

        ImageButton btnNext = (ImageButton) findViewById(R.id.next);
        if (btnNext != null) {
            btnNext.setOnClickListener(this);
        }

        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        Analytics.init(this);

        // Resolved only once, before the action bar is themed with it.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(
                    this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage,
                    getResources(), R.drawable.audio41435_background_image);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");

            trackInfoItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // True if an info fetch was running (item saved) or the info dialog was showing;
            // either case makes the initial load below pass a max age of 0.
            trackInfoPending = (trackInfoItem != null) ? (true)
                    : (showingTrackInfo);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restores the refresh spinner and menu flags as onSaveInstanceState wrote them.
            refreshProgress = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");

        } else {
            trackInfoPending = false;
        }

        needsListSync = false;
        // If the manager is already loading or expanding, its broadcast delivers the playlist and
        // no new load starts.
        boolean hasPrevious = Audio41435_PlaylistManager.isLoadingOrExpanding(this);
        if (!hasPrevious) {
            playlistExpandable = Playlist
                    .isExpandable(this,
                            R.array.Audio41435_track_types,
                            R.array.Audio41435_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours; 0 is passed while track info is showing or pending.
                long freshness = (!showingTrackInfo && !trackInfoPending)
                        ? (86400000L)
                        : (0);
                loadPlaylist(freshness);
            } else {
                // Non-expandable lists are built straight from the four resource arrays with the
                // stored modes and shown at once.
                currentPlaylist = new PlaylistBuilder(this)
                        .setId("Audio41435/playlist_352942_214224_41435")
                        .setTracks(this, R.array.Audio41435_track_files,
                                R.array.Audio41435_track_titles,
                                R.array.Audio41435_track_descriptions,
                                R.array.Audio41435_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();

                refreshList(listView);
            }
        } else {
            // Only on a fresh start are the expandable flags recomputed; after recreation the
            // saved values already hold.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist
                        .isExpandable(this,
                                R.array.Audio41435_track_types,
                                R.array.Audio41435_track_files);
                this.needRefreshAction = playlistExpandable;
            }

            // An expand still running shows the spinner, or queues it until the menu exists.
            if (Audio41435_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ServiceHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Rows get the raw list position as item id, and onContextItemSelected adds listOffset
        // back. Nothing is added without a playlist or for an invalid index; the ringtone entry
        // also requires telephony.
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        if (currentPlaylist != null) {
            if (currentPlaylist.isValidIndex(position)) {
                AudioItem audioItem = currentPlaylist.getItem(position);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());

                    menu.add(MENU_GROUP_TRACK_INFO,
                            info.position,
                            0,
                            R.string.audio_context_menu_track_info);
                } else {
                    // Rows without an item get a generic header and no track info entry.
                    menu.setHeaderTitle(R.string.audio_context_menu_title);

                }

                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(MENU_GROUP_RINGTONE, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }

                if (notificationEnabled) {
                    menu.add(MENU_GROUP_NOTIFICATION, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }

                if (alarmEnabled) {
                    menu.add(MENU_GROUP_ALARM, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled) {
                    menu.add(MENU_GROUP_SHARE, info.position, 0,
                            R.string.audio_context_menu_share);
                }

            }
        }
    }

    /**
     * Ids: 0 is the about dialog, 2 the track info view with listeners that reset the showing
     * flag, 3 an indeterminate progress dialog whose cancel stops the fetch; others go to the
     * superclass. A managed dialog is created once per id and refreshed in onPrepareDialog before
     * each show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case 0:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new ResetFlagOnClickListener(this))
                    .setOnCancelListener(new ResetFlagOnCancelListener(this))
                    .create();
            break;
        case 3:
            dialog = new ProgressDialog(this);

            ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
            ((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setOnCancelListener(new CancelTaskOnCancelListener2(
                    this));
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider's intent is built once here, from what is playing when the menu is
        // created.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // Keeps the refresh item only when needed, and shows a spinner that was requested before
        // the menu existed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;

            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops the blink timer, cancels any info fetch and drops the service and background
        // drawable references.
        progressTimer.stop();
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        this.audioService = null;

        // Clearing both drawables lets the background bitmap be freed with the activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // Converts the list position to a playlist index; negative results are ignored.
        int trackIndex = position + listOffset;

        if (trackIndex >= 0) {
            playTrack(trackIndex);
            Analytics.trackEvent("Audio", "Play",
                    "Audio41435");
        }

        super.onListItemClick(lv, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }

            handled = true;
            break;
        case R.id.refresh:
            // Saves the scroll first so refreshList can restore it once the expanded playlist
            // arrives.
            saveListPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh",
                    "Audio41435");
            Analytics.logEvent("Audio", "Refresh", null);
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        // Repeat entries count as handled only when a playlist exists.
        case R.id.repeat_mode_off:
            if (currentPlaylist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (currentPlaylist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (currentPlaylist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (currentPlaylist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                    .show();
            handled = true;
            break;
        }

        // Unhandled items go to ActionBarHelper and then to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);

            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;

    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // Saves the scroll, playback state and current index whenever the screen leaves the
        // foreground.
        saveListPosition();

        retainingConfig = false;

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while showingTrackInfo is set and its view was inflated.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty title shows the track_has_no_title text.
                        if (trackInfoTitle != null
                                && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText
                                    .setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView
                            .findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    // Each optional field shows its heading, line and text together when non-empty
                    // and hides all three otherwise; album, year, shoutcast and description follow
                    // the same pattern.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                    } else {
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

                    View albumHeading = trackInfoView
                            .findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                    } else {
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

                    View yearHeading = trackInfoView
                            .findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                    } else {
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

                    View shoutcastHeading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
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
                    } else {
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

                    View descriptionHeading = trackInfoView
                            .findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView
                            .findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }

                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }

                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // Posted so the saved scroll is applied after the dialog's views are
                            // laid out.
                            ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView
                                        .post(new ScrollToPositionRunnable3(this,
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

                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for trackInfoItem; without one it posts an error toast and
            // logs the failure.
            if (trackInfoItem != null) {
                final AudioItem audioItem = trackInfoItem;

                // Live streams are queried by URL through UrlInfoTask.
                if (audioItem.getType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    UrlInfoCallback41435 urlInfoCallback = new UrlInfoCallback41435(this, audioItem);
                    trackInfoTask = new UrlInfoTask(urlInfoCallback);
                    ((UrlInfoTask) trackInfoTask).execute(audioItem.getUri());
                } else {
                    trackInfoItem = audioItem;

                    TrackMetadataCallback2 trackMetadataCallback = new TrackMetadataCallback2(
                            this, audioItem);

                    // Assets are opened through AssetManager, with the playlist folder prefixed
                    // when non-empty. Example: folder "audio" and URI "t1.mp3" open
                    // "audio/t1.mp3".
                    boolean isAssetFile = audioItem.isAsset();
                    if (isAssetFile) {
                        trackInfoTask = new AssetInfoTask(trackMetadataCallback);

                        try {
                            String track = audioItem.getUri();

                            String folder = (currentPlaylist != null) ? (currentPlaylist
                                    .getFolder()) : (null);
                            if (folder != null && !"".equals(folder)) {
                                track = folder + "/" + track;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(track);
                            ((AssetInfoTask) trackInfoTask).execute(afd);
                        } catch (IOException e) {
                            // On an open failure the task and item are cleared and a fallback
                            // runnable is posted instead.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                TrackInfoFallbackTask fallback = new TrackInfoFallbackTask(
                                        this, audioItem);
                                handler.post(fallback);
                            }
                        }
                    } else {
                        // Other non-stream items are read by FileInfoTask from their URI.
                        trackInfoTask = new FileInfoTask(trackMetadataCallback);
                        ((FileInfoTask) trackInfoTask).execute(audioItem.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    UnableToGetTrackInfoToast toast = new UnableToGetTrackInfoToast(
                            this);
                    handler.post(toast);
                }

                Analytics.logEvent("Audio",
                        "Show Track Info",
                        "Error (AudioItem null)");
            }
        } else if (id == 0) {
            // The about dialog's analytics notice is refreshed on each show.
            AboutDialogs.updateAnalyticsNotice(dialog);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries matching the stored modes every time the menu is shown.
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu submenu = shuffleModeItem.getSubMenu();
            if (submenu != null) {
                PlaylistMode mode = getPlaylistMode();
                int shuffleModeItemId = (mode == PlaylistMode.SEQUENTIAL) ? (R.id.shuffle_mode_off)
                        : (R.id.shuffle_mode_on);
                MenuItem shuffleModeMenuItem = submenu
                        .findItem(shuffleModeItemId);
                if (shuffleModeMenuItem != null) {
                    shuffleModeMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu submenu = repeatModeItem.getSubMenu();
            if (submenu != null) {
                RepeatMode mode = getRepeatMode();
                int repeatMenuItemId;

                switch (mode) {
                case OFF:
                    repeatMenuItemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    repeatMenuItemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatMenuItemId = R.id.repeat_mode_all;
                    break;
                default:
                    repeatMenuItemId = R.id.repeat_mode_off;
                }

                MenuItem repeatModeMenuItem = submenu
                        .findItem(repeatMenuItemId);
                if (repeatModeMenuItem != null) {
                    repeatModeMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Expandable playlists resync with the manager's last outcome: re-expand after EXPANDED,
        // reload a SAVED file with a 24-hour max age; other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio41435_PlaylistManager
                    .getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxFreshness = 86400000L;
                loadPlaylist(maxFreshness);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list.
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
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here must match the ones read in onCreate and onRestoreInstanceState.
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll is saved only while it is showing.
        if (showingTrackInfo && trackInfoView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", refreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(),
                themeIndex);

        playerType = PodcastPreferences
                .getPlayerType(this);

        // Binds only when no bind is held or pending, passing player type 0 in the START intent.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent(
                    "com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only if its field is null; onStop unregisters it and nulls
        // the field so the next onStart registers again.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter(
                    "com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
            audioServiceFilter
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
            audioServiceFilter
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
            audioServiceFilter
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
            // The filters require CATEGORY_DEFAULT.
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio41435$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio41435$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio41435$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // Brings the seek bar, title and buttons up to date after the screen was stopped.
        updateSeekBar();

        Analytics.activityStart(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves only for expandable playlists, and not while the manager is already saving or
        // expanding.
        if (playlistExpandable
                && !Audio41435_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinds whether the bind finished or is still pending, then clears both flags.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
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

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropped so the next lookups find fresh views.
        trackTitleView = null;
        seekBar = null;

        // Also clears any pending spinner request.
        hideRefreshProgress();

        ActivityTracker.onStop(this);

        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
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
}
