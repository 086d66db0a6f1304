/*
 * A list screen for one playlist of audio tracks, which drives a bound audio playback service. The
 * playlist is either built directly from resource arrays or, when it can be expanded, loaded or
 * expanded by a playlist manager service, whose results arrive as broadcasts. onStart binds the
 * service and registers three broadcast receivers; onStop saves the playlist, unbinds the service,
 * unregisters the receivers and drops cached views. Buttons, list clicks and context menu items
 * send start intents to the playback or cache service. Shuffle and repeat modes are stored in
 * shared preferences and pushed to both the screen's and the service's playlist, and track info is
 * fetched in onPrepareDialog and shown from saved fields.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio41429 extends SherlockListActivity implements
        android.view.View.OnClickListener {

    /**
     * The bound playback service. It is null before it is assigned and after onDestroy, so the
     * code checks it before use, directly or through isServicePlayingPlaylist.
     */
    AudioService audioService;
    /**
     * The cache service, if bound. When it is null, downloads and deletes fall back to start
     * intents, while cancelling and the cache's progress reset are skipped.
     */
    AudioCacheService audioCacheService;
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
    /**
     * The screen's playlist, which the list adapter shows. It is replaced when the manager loads
     * or expands a playlist.
     */
    Playlist playlist;
    AsyncLoadTask pendingPlaylistTask;
    TrackInfoTask2 trackInfoTask;
    private Audio41429$PlaylistManagerReceiver playlistReceiver;
    private Audio41429$AudioServiceReceiver audioServiceReceiver;
    private CacheSyncTask3 metadataTask;
    private Audio41429$SetRingtoneReceiver ringtoneReceiver;
    private static boolean debugEnabled = true;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    /**
     * The last title passed to setTrackTitle. It is saved in the state bundle, and the service
     * receiver compares it with the no-track text.
     */
    String statusText;

    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    private boolean shareEnabled;

    /**
     * True when the track resources describe a playlist the manager must expand. In that case the
     * manager loads or expands the playlist, and onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList that has both a playlist and a service plays track 0 if the
     * service is idle, or stopped on another playlist, and then clears the flag.
     */
    boolean needsListRefresh;
    private MenuItem refreshMenuItem;
    boolean resumeRequested;
    /**
     * The item whose track info is being fetched or is about to be. It is saved as
     * GettingTrackInfo, so a recreated screen starts the fetch again.
     */
    AudioItem pendingTrack;
    private View trackInfoView;
    /**
     * The list's scroll state, carried from onSaveInstanceState or onRestoreInstanceState to
     * onResume and then cleared.
     */
    private Parcelable listState;

    /**
     * Whether the track info dialog is open. Together with the trackInfo fields below it is saved
     * and restored, so the dialog's content survives recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The info dialog's scroll offset, read in onSaveInstanceState while the dialog is shown.
     */
    int trackInfoScrollY;

    private ServiceConnection serviceConnection;
    private ServiceConnection secondaryServiceConnection;
    /**
     * serviceBound marks a live connection and bindRequested a bind that was asked for. onStart
     * binds only when both are false, and onStop unbinds when either is true.
     */
    boolean serviceBound;
    private boolean bindRequested;
    private boolean notificationAllowed;
    private boolean ringtoneAllowed;
    boolean playerActive;
    SeekBar seekBar;
    /**
     * The ticker is started when playback is paused and stopped in the other states; the Paused
     * broadcast, a loaded playlist on a paused service, and startProgressTicker start it.
     */
    ProgressTimer progressTicker;
    Runnable progressRunnable;

    /**
     * -1 until onCreate reads the theme from ActionBarHelper. It is also used to get the app name
     * for share texts.
     */
    int themeIndex = -1;
    /**
     * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
     * then shows it. It is saved as StartProgressWhenActionReady.
     */
    private boolean refreshPending;
    /**
     * Whether the refresh menu item is kept. It is set from the expandable check and saved as
     * NeedRefreshAction.
     */
    private boolean refreshEnabled;
    /**
     * Added to list positions to get playlist indexes, in list clicks and in both context menu
     * methods.
     */
    private int positionOffset;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType;

    /**
     * Handler on the thread that built the activity; track info error runnables are posted to it.
     */
    private final Handler uiHandler;
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int screenRotation;

    /**
     * Defaults: the streaming player type, no bind yet, the ringtone, notification and alarm
     * context items off, and sharing on. The connections, the ticker and the progress runnable are
     * created once per instance, so bindService and unbindService in onStart and onStop always get
     * the same connection object.
     */
    public Audio41429() {
        playerType = PlayerType.STREAM;
        toast = null;

        serviceBound = false;
        bindRequested = false;

        ringtoneAllowed = false;
        notificationAllowed = false;
        alarmAllowed = false;
        shareAllowed = true;
        shareEnabled = true;

        resumeRequested = false;
        uiHandler = new Handler();
        screenRotation = -1;

        serviceConnection = new PlaybackServiceConnection5(this);
        secondaryServiceConnection = new CacheServiceConnection5(this);

        progressTicker = new ProgressTimer(new BlinkRunnable3(this));
        progressRunnable = new ProgressUpdater4(this);
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Builds a listening-to text. It takes the title followed by the non-empty album, artist and
     * year in parentheses, separated by commas, plus the URI for downloadable items. Example:
     * title "Track 1", album "Injili", no artist and year "2001" give "Track 1 (Injili, 2001)".
     * With no title only the URI is used, and a null item gives an empty string; the result is put
     * into the listening_to format string.
     */
    private String buildTrackLabel(AudioItem audioitem) {
        String s = "";
        if (audioitem != null) {
            s = audioitem.getTitle();
            if (s != null && s.length() > 0) {
                String s1 = audioitem.getAlbum();
                String s2 = audioitem.getArtist();
                String s3 = audioitem.getYear();
                boolean flag = s1 != null && s1.length() > 0;
                boolean flag1 = s2 != null && s2.length() > 0;
                boolean flag2 = s3 != null && s3.length() > 0;
                if (flag || flag1 || flag2) {
                    s = (new StringBuilder(String.valueOf(s))).append(" (")
                            .toString();
                    if (flag) {
                        s = (new StringBuilder(String.valueOf(s))).append(s1)
                                .toString();
                        if (flag1)
                            s = (new StringBuilder(String.valueOf(s))).append(
                                    ", ").append(s2).toString();
                        if (flag2)
                            s = (new StringBuilder(String.valueOf(s))).append(
                                    ", ").append(s3).toString();
                    } else if (flag1) {
                        s = (new StringBuilder(String.valueOf(s))).append(s2)
                                .toString();
                        if (flag2)
                            s = (new StringBuilder(String.valueOf(s))).append(
                                    ", ").append(s3).toString();
                    } else if (flag2) {
                        s = (new StringBuilder(String.valueOf(s))).append(s3)
                                .toString();
                    }
                    s = (new StringBuilder(String.valueOf(s))).append(")")
                            .toString();
                }
                // This branch is reached only with a non-empty title, so s is not empty here and
                // the space is always added.
                if (audioitem.isDownloadable()) {
                    if (s.length() > 0)
                        s = (new StringBuilder(String.valueOf(s))).append(" ")
                                .toString();
                    s = (new StringBuilder(String.valueOf(s)))
                            .append(audioitem.getUri()).toString();
                }
            } else {
                String s1 = audioitem.getUri();
                if (s1 != null && s1.length() > 0)
                    s = audioitem.getUri();
                else
                    s = "";
            }
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * i is a playlist index and j a RingtoneManager type. The checks run in order and the first
     * one that fails shows a toast: external storage must be mounted, a playlist loaded, i valid
     * and the item not a live stream. A ringtone (TYPE_RINGTONE, 1) also needs phone service. If
     * all pass, the item, the folder and the type go to SetRingtoneService, whose result
     * broadcasts reach the ringtone receiver.
     */
    private void setAsRingtone(int i, int j) {
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(j)), Toast.LENGTH_LONG).show();
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        } else {
            AudioItem audioitem;
            if (playlist.isValidIndex(i))
                audioitem = playlist.getItem(i);
            else
                audioitem = null;
            if (audioitem == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            } else if (audioitem.getType().isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(j)), Toast.LENGTH_LONG).show();
            } else if (!hasPhoneService() && j == 1) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", audioitem);
                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", j);
                startService(intent);
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file if it is at most l ms old.
     * onCreate passes 0 when track info is being restored. The result arrives as a PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long l) {
        Intent intent = new Intent(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.action.LOAD",
                null, this, Audio41429_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                "Audio41429_playlist.json");

        intent.putExtra(
                "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                l);
        startService(intent);
    }

    /**
     * Play hands the screen's playlist to the service and starts it at the current index, or at 0
     * with no playlist. Previous and next go through the service only when it holds this playlist.
     * Otherwise they move the local playlist's index and redraw the rows, or show a toast when
     * there is no playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int i = view.getId();
            if (i == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    Intent intent3 = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent3.putExtra(
                            "com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent3.putExtra(
                            "com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE",
                            0);
                    startService(intent3);
                    Analytics.trackEvent("Audio",
                            "Play", "Audio41429");
                }
            } else if (i == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (i == R.id.stop) {
                if (audioService != null) {
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent2);
                }
            } else if (i == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    Intent intent3 = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent3);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null)
                        baseAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent intent4 = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent4);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null)
                        baseAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast for the new state.
                PlaylistMode playlistmode = getPlaylistMode();

                if (playlistmode == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (i == R.id.indicator_repeat_box) {
                RepeatMode repeatmode = getRepeatMode();

                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                // toast for each step.
                switch (repeatmode) {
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
     * Menu item ids are list positions, because onCreateContextMenu adds each item with the row
     * position as its id, and group ids pick the action; so j is the playlist index. Handled
     * groups return true even when their guard stops the action. An id of -1 and unknown groups go
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem) {
        int i = menuitem.getItemId();
        boolean flag1;

        if (i != -1) {
            int j = positionOffset + i;

            switch (menuitem.getGroupId()) {
                // Groups 1 to 3 act only when their allowed flag is set; the menu adds them under
                // the same flags.
                case 1:
                    if (ringtoneAllowed)
                        setAsRingtone(j, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    if (notificationAllowed)
                        setAsRingtone(j, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    if (alarmAllowed)
                        setAsRingtone(j, RingtoneManager.TYPE_ALARM);
                    break;

                case 4:
                    // Shares the selected item's label as plain text through ACTION_SEND. A
                    // missing playlist or item shows a toast instead.
                    if (shareAllowed) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem audioitem = playlist.getItem(j);
                            if (audioitem != null) {
                                String s = buildTrackLabel(audioitem);
                                if (s.length() == 0)
                                    s = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeIndex));
                                intent = new Intent(
                                        "android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra(
                                        "android.intent.extra.TEXT",
                                        s);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(
                                    this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                case 6:
                    // Stores the item and opens progress dialog 3; onPrepareDialog then starts the
                    // fetch for pendingTrack.
                    if (playlist != null) {
                        AudioItem audioitem2 = playlist.getItem(j);
                        if (audioitem2 != null) {
                            audioitem2.getType().isLiveStream();
                            pendingTrack = audioitem2;
                            showDialog(3);
                        }
                    }
                    break;

                // Downloads a downloadable item that is not a live stream. It goes through the
                // bound cache service if there is one, and otherwise through a DOWNLOAD intent
                // with AUTOPLAY true. Group 12 does the same with AUTOPLAY false.
                case 11:
                    if (playlist != null) {
                        AudioItem audioitem1 = playlist.getItem(j);
                        if (audioitem1 != null && audioitem1.isDownloadable()
                                && !audioitem1.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioitem1.getUri(), false, true);
                            } else {
                                Intent intent2 = new Intent(
                                        "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent2.putExtra(
                                        "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        audioitem1.getUri());
                                intent2.putExtra(
                                        "com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY",
                                        true);
                                startService(intent2);
                            }
                            Analytics.trackEvent("Audio",
                                    "Play", "Audio41429");
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioitem5 = playlist.getItem(j);
                        if (audioitem5 != null && audioitem5.isDownloadable()
                                && !audioitem5.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioitem5.getUri(), false, false);
                            } else {
                                Intent intent5 = new Intent(
                                        "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent5.putExtra(
                                        "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        audioitem5.getUri());
                                intent5.putExtra(
                                        "com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY",
                                        false);
                                startService(intent5);
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioitem3 = playlist.getItem(j);
                        if (audioitem3 != null) {
                            audioCacheService.cancelDownload(audioitem3.getUri());
                        }
                    }
                    break;

                // Groups 14 and 15 both play the track at j.
                case 14:
                    playTrackAt(j);
                    Analytics.trackEvent("Audio",
                            "Play", "Audio41429");
                    break;

                case 15:
                    playTrackAt(j);
                    Analytics.trackEvent("Audio",
                            "Play", "Audio41429");
                    break;

                // Pause and stop (groups 16 and 17) act only when j is the current track of the
                // playlist the service holds, so another row's menu cannot stop the playing track.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j)) {
                        audioService.setPlayerType(0);
                        audioService.setAutoPlay(false);
                        Intent intent3 = new Intent(
                                audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent3);
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j)) {
                        audioService.setPlayerType(0);
                        audioService.setAutoPlay(false);
                        Intent intent4 = new Intent(
                                audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent4);
                    }
                    break;

                // Resets the saved progress of track j to 0. For the service's current track the
                // service's start position is also set to 0; for any other track the reset needs
                // the cache service. The rows are redrawn only if something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j)) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            audioService.setStartPosition(0);
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getUri(j), 0);
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(j), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null)
                                baseAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Deletes the cached file through the bound cache service, or through a DELETE
                // intent when that service is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem audioitem4 = playlist.getItem(j);
                        if (audioitem4 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioitem4.getUri());
                            } else {
                                Intent intent6 = new Intent(
                                        "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent6.putExtra(
                                        "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        audioitem4.getUri());
                                startService(intent6);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(menuitem);
            }
            flag1 = true;
        } else
            flag1 = super.onContextItemSelected(menuitem);
        return flag1;
    }

    /**
     * Sets up the controls and the list, restores saved state, then gets a playlist. If the
     * manager is idle, a playlist that is not expandable is built from the resource arrays at
     * once, and an expandable one is loaded from the saved file. If the manager is busy, its
     * result arrives through the receiver registered in onStart, so only the flags and the spinner
     * are set here.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub) findViewById(R.id.music_controls);
        if (viewstub != null) {
            viewstub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated view keeps its own layout id.
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if (view == null) {
                // 8 is View.GONE, so the controls area takes no space.
                viewstub.setVisibility(8);
            } else {
                TextView textview = (TextView) view
                        .findViewById(R.id.track_title);
                if (textview != null) {
                    try {
                        textview.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException illegalargumentexception) {
                        // keep the default text colour
                    }
                }
            }
        }
        // The buttons are cached in fields so that updatePlayPauseButtons can reuse them.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton imagebutton = (ImageButton) findViewById(R.id.prev);
        if (imagebutton != null)
            imagebutton.setOnClickListener(this);
        ImageButton imagebutton1 = (ImageButton) findViewById(R.id.next);
        if (imagebutton1 != null)
            imagebutton1.setOnClickListener(this);
        View view1 = findViewById(R.id.indicator_shuffle_box);
        if (view1 != null)
            view1.setOnClickListener(this);
        View view2 = findViewById(R.id.indicator_repeat_box);
        if (view2 != null)
            view2.setOnClickListener(this);
        Analytics.init(this);
        // Once set, themeIndex is kept, so the theme is read only the first time.
        if (themeIndex == -1)
            themeIndex = ActionBarHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ActionBarHelper.setupActionBar(actionbar, false,
                    Audio41429.homeAsUpChecker.shouldUseHomeAsUp(
                            this, "list"));
            ActionBarHelper.applyTheme(this, actionbar, themeIndex);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio41429_background_image);
        }
        boolean flag;
        // flag marks a restored track info view, either open or still being fetched; it makes the
        // playlist load below accept a file of any age.
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            flag = showingTrackInfo;
            pendingTrack = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingTrack != null)
                flag = true;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            // Restores the last title without waiting for the service.
            if (statusText != null)
                setTrackTitle(statusText);
            refreshPending = bundle
                    .getBoolean("StartProgressWhenActionReady");
            refreshEnabled = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle
                    .getBoolean("PlaylistIsExpandable");
        } else {
            flag = false;
        }

        needsListRefresh = false;

        if (!Audio41429_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio41429_track_types,
                    R.array.Audio41429_track_files);

            if (!playlistExpandable) {
                playlist = new PlaylistBuilder(this)
                        .setId("Audio41429/playlist_352942_214224_41429")
                        .setTracks(this,
                                R.array.Audio41429_track_files,
                                R.array.Audio41429_track_titles,
                                R.array.Audio41429_track_descriptions,
                                R.array.Audio41429_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listview);
            } else {
                // refreshEnabled keeps the refresh menu item for an expandable playlist. The load
                // accepts a file of any age (0) when track info is open or pending.
                refreshEnabled = true;
                // a saved playlist may be up to one day old
                loadPlaylist(!showingTrackInfo && !flag ? 86400000L : 0L);
            }
        } else {
            // A fresh start works out again whether the playlist expands, while a recreated screen
            // keeps its restored flags. The spinner is shown only while an expansion runs.
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio41429_track_types,
                        R.array.Audio41429_track_files);
                refreshEnabled = playlistExpandable;
            }
            if (Audio41429_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // The volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            screenRotation = display.getRotation();
    }

    /**
     * Each item is added with the row position as its id, and onContextItemSelected adds
     * positionOffset to it. Nothing is added for an invalid index. The track info item needs a
     * non-null item, and the ringtone item also needs phone service.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view,
                                    ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
        int i = adaptercontextmenuinfo.position
                + positionOffset;
        if (playlist != null && playlist.isValidIndex(i)) {
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null) {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasPhoneService()) {
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 2 is the track info view, 3 the progress shown while info is fetched, and 0 the about
     * dialog. onPrepareDialog fills dialog 2 and starts the fetch for dialog 3.
     */
    @Override
    protected Dialog onCreateDialog(int i) {
        Dialog dialog;

        switch (i) {
            default:
                dialog = super.onCreateDialog(i);
                break;

            case 2:
                // The inflated view is kept in trackInfoView for onPrepareDialog and
                // onSaveInstanceState.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogClickListener3(this))
                        .setOnCancelListener(
                                new DialogCancelListener3(this))
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadingListener(this));
                break;

            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
        }
        return dialog;
    }

    /**
     * Sharing uses a ShareActionProvider whose intent is built here, once, from the current track.
     * The refresh item is kept only when refresh is enabled, and a spinner that was requested
     * before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareEnabled) {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null) {
                ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem
                        .getActionProvider();
                shareactionprovider.setShareHistoryFileName("share_history.xml");
                Intent intent = createShareIntent();
                shareactionprovider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(menuinflater, menu);
        if (refreshEnabled) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the ticker, cancels any running track info fetch and drops references, including the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
        progressTicker.stop();
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indexes are skipped, but the click still goes to the superclass.
     */
    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l) {
        int j = positionOffset + i;
        if (j >= 0) {
            playTrackAt(j);
            Analytics.trackEvent("Audio",
                    "Play", "Audio41429");
        }
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * flag is true if this method, ActionBarHelper or the superclass handled the item. The shuffle
     * items leave handled false, so they also reach those two.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean flag = false;
        boolean handled;
        switch (menuitem.getItemId()) {
            default:
                handled = false;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent5 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent5);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved first, so refreshList can restore it when the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio",
                        "Refresh", "Audio41429");
                Analytics.logEvent("Audio",
                        "Refresh", null);
                handled = true;
                break;

            case R.id.share:
                Intent intent4 = createShareIntent();
                startActivity(intent4);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else
                    handled = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else
                    handled = false;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else
                    handled = false;
                break;

            // Always shows the no-current-track toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioservice = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (handled || ActionBarHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem))
            flag = true;
        return flag;
    }

    /**
     * Saves the list position and the current track each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        // Dialog 2 is filled from the saved track info fields, dialog 3 starts the fetch for
        // pendingTrack, and dialog 0 updates the about dialog's analytics notice.
        super.onPrepareDialog(i, dialog);
        if (i == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textview = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textview != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textview.setText(trackInfoTitle);
                    else
                        textview.setText(getString(R.string.track_has_no_title));
                }
                // Artist, album, year, shoutcast and description each show their heading, line and
                // text (0 is View.VISIBLE) only when they are non-empty; otherwise all three are
                // hidden with 8, View.GONE.
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view1 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview1 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null)
                        view.setVisibility(0);
                    if (view1 != null)
                        view1.setVisibility(0);
                    if (textview1 != null) {
                        textview1.setText(trackInfoArtist);
                        textview1.setVisibility(0);
                    }
                } else {
                    if (view != null)
                        view.setVisibility(8);
                    if (view1 != null)
                        view1.setVisibility(8);
                    if (textview1 != null)
                        textview1.setVisibility(8);
                }
                View view2 = trackInfoView.findViewById(R.id.album_heading);
                View view3 = trackInfoView.findViewById(R.id.album_line);
                TextView textview2 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view2 != null)
                        view2.setVisibility(0);
                    if (view3 != null)
                        view3.setVisibility(0);
                    if (textview2 != null) {
                        textview2.setText(trackInfoAlbum);
                        textview2.setVisibility(0);
                    }
                } else {
                    if (view2 != null)
                        view2.setVisibility(8);
                    if (view3 != null)
                        view3.setVisibility(8);
                    if (textview2 != null)
                        textview2.setVisibility(8);
                }
                View view4 = trackInfoView.findViewById(R.id.year_heading);
                View view5 = trackInfoView.findViewById(R.id.year_line);
                TextView textview3 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view4 != null)
                        view4.setVisibility(0);
                    if (view5 != null)
                        view5.setVisibility(0);
                    if (textview3 != null) {
                        textview3.setText(trackInfoYear);
                        textview3.setVisibility(0);
                    }
                } else {
                    if (view4 != null)
                        view4.setVisibility(8);
                    if (view5 != null)
                        view5.setVisibility(8);
                    if (textview3 != null)
                        textview3.setVisibility(8);
                }
                View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview4 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view6 != null)
                        view6.setVisibility(0);
                    if (view7 != null)
                        view7.setVisibility(0);
                    if (textview4 != null) {
                        textview4.setText(trackInfoShoutcast);
                        textview4.setVisibility(0);
                    }
                } else {
                    if (view6 != null)
                        view6.setVisibility(8);
                    if (view7 != null)
                        view7.setVisibility(8);
                    if (textview4 != null)
                        textview4.setVisibility(8);
                }
                View view8 = trackInfoView.findViewById(R.id.description_heading);
                View view9 = trackInfoView.findViewById(R.id.description_line);
                TextView textview5 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view8 != null)
                        view8.setVisibility(0);
                    if (view9 != null)
                        view9.setVisibility(0);
                    if (textview5 != null) {
                        textview5.setText(trackInfoDescription);
                        textview5.setVisibility(0);
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted, so it runs later on the UI thread, after the
                        // description text has been set.
                        if (scrollview != null)
                            scrollview.post(new ScrollToPositionRunnable(this, scrollview));
                    }
                } else {
                    if (view8 != null)
                        view8.setVisibility(8);
                    if (view9 != null)
                        view9.setVisibility(8);
                    if (textview5 != null)
                        textview5.setVisibility(8);
                }
            }
        } else if (i == 3) {
            AudioItem audioitem = pendingTrack;
            if (audioitem != null) {
                // Live streams are queried by URL with UrlInfoTask, assets through an asset file
                // descriptor, and other items by URI with FileInfoTask. Each task is kept in
                // trackInfoTask so that onDestroy can cancel it.
                if (audioitem.getType().isLiveStream()) {
                    pendingTrack = audioitem;
                    SecondaryStreamInfoResultCallback secondarystreaminforesultcallback = new SecondaryStreamInfoResultCallback(
                            this, audioitem);
                    UrlInfoTask urlinfotask = new UrlInfoTask(secondarystreaminforesultcallback);
                    trackInfoTask = urlinfotask;
                    String s = audioitem.getUri();
                    String as[] = new String[1];
                    as[0] = s;
                    urlinfotask.execute(as);
                } else {
                    pendingTrack = audioitem;
                    TrackInfoLoadedListener trackinfoloadedlistener = new TrackInfoLoadedListener(this, audioitem);
                    if (audioitem.isAsset()) {
                        AssetInfoTask assetinfotask = new AssetInfoTask(trackinfoloadedlistener);
                        trackInfoTask = assetinfotask;
                        try {
                            String s3 = audioitem.getUri();
                            // An asset path is prefixed with the playlist folder: folder "audio"
                            // and URI "a.mp3" open "audio/a.mp3". An empty or null folder leaves
                            // the URI as it is.
                            if (playlist == null)
                                throw new IOException("Playlist not loaded");
                            String s8 = playlist.getFolder();
                            if (s8 != null && !"".equals(s8))
                                s3 = (new StringBuilder(String.valueOf(s8))).append("/").append(s3).toString();
                            AssetFileDescriptor aassetfiledescriptor[] = new AssetFileDescriptor[1];
                            aassetfiledescriptor[0] = getAssets().openFd(s3);
                            assetinfotask.execute(aassetfiledescriptor);
                        } catch (IOException ioexception2) {
                            ioexception2.printStackTrace();
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (uiHandler != null)
                                uiHandler.post(new TrackInfoErrorRunnable2(this, audioitem));
                        }
                    } else {
                        FileInfoTask fileinfotask = new FileInfoTask(trackinfoloadedlistener);
                        trackInfoTask = fileinfotask;
                        String s1 = audioitem.getUri();
                        String as1[] = new String[1];
                        as1[0] = s1;
                        fileinfotask.execute(as1);
                    }
                }
            } else {
                // With no item to fetch, the failure runnable is posted and the error is logged.
                if (uiHandler != null)
                    uiHandler.post(new TrackInfoFailedRunnable(this));
                Analytics.logEvent("Audio",
                        "Show Track Info", "Error (AudioItem null)");
            }
        } else if (i == 0)
            AboutDialogs.updateAnalyticsNotice(dialog);
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes; an unknown repeat
     * mode checks repeat off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        if (menuitem != null) {
            SubMenu submenu = menuitem.getSubMenu();
            if (submenu != null) {
                PlaylistMode playlistmode = getPlaylistMode();
                int i = 0;
                if (playlistmode == PlaylistMode.SEQUENTIAL)
                    i = R.id.shuffle_mode_off;
                else
                    i = R.id.shuffle_mode_on;
                MenuItem menuitem1 = submenu.findItem(i);
                if (menuitem1 != null)
                    menuitem1.setChecked(true);
            }
        }
        MenuItem menuitem2 = menu.findItem(R.id.repeat_mode);
        if (menuitem2 != null) {
            SubMenu submenu1 = menuitem2.getSubMenu();
            if (submenu1 != null) {
                RepeatMode repeatmode = getRepeatMode();
                int j = 0;
                switch (repeatmode) {
                    case OFF:
                        j = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        j = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        j = R.id.repeat_mode_all;
                        break;
                    default:
                        j = R.id.repeat_mode_off;
                        break;
                }
                MenuItem menuitem3 = submenu1.findItem(j);
                if (menuitem3 != null)
                    menuitem3.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is reloaded on restart, following the manager's stored
        // status: after an expansion the playlist is expanded again, and after a save it is loaded
        // from the file.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playliststatus = Audio41429_PlaylistManager
                    .readStatus(this);
            if (playliststatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playliststatus == PlaylistStatus.SAVED) {
                // one day
                long l = 0x5265c00L;
                // 0x5265c00 is 86,400,000 ms (24 × 60 × 60 × 1000), the same limit onCreate uses.
                loadPlaylist(l);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The state is kept until onResume applies it to the list and clears it.
        listState = bundle.getParcelable("listState");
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
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The keys match those read in onCreate and onRestoreInstanceState. GettingTrackInfo is
        // written only while a fetch is pending, and the scroll offset only while the info dialog
        // is open.
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingTrack != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrack);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshPending);
        bundle.putBoolean("NeedRefreshAction", refreshEnabled);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds the service at most once per start, with flag 1 (Context.BIND_AUTO_CREATE) so the
        // service is created if needed, and registers the three receivers. Each receiver is
        // registered only when its field is null, and onStop unregisters it and sets it to null,
        // so each registration is undone exactly once.
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, 1);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentfilter = new IntentFilter(
                    "com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio41429$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentfilter1 = new IntentFilter(
                    "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio41429$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentfilter1);
        }
        if (playlistReceiver == null) {
            IntentFilter intentfilter2 = new IntentFilter(
                    "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2
                    .addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio41429$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, intentfilter2);
        }
        // Brings the seek bar and the buttons up to date with whatever service is bound at this
        // point.
        updateSeekBar();
        Analytics.activityStart(this, "Audio");
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding. The
        // cached title view and seek bar are dropped so they are looked up again after a restart.
        super.onStop();
        if (playlistExpandable
                && !Audio41429_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Unbinds whenever a bind was asked for, even if it has not connected, using the same
        // connection object that went to bindService.
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.activityStop(this);
    }

    /**
     * True when a service is bound and, by isSamePlaylist, holds the same playlist as this screen,
     * whatever its playback state.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioservice = audioService;
    }

    /**
     * Builds an empty playlist with the screen's id and stored modes and hands it to the manager's
     * static holder. It then asks the manager to fill the playlist from the four resource arrays
     * and save it afterwards. The spinner stays up until a PLAYLIST_EXPANDED broadcast or an ERROR
     * with status ERROR_EXPANDING hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio41429_PlaylistManager.class);
        Playlist trackPlaylist = new PlaylistBuilder(this)
                .setId("Audio41429/playlist_352942_214224_41429")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (trackPlaylist != null) {
            Audio41429_PlaylistManager.setPlaylist(trackPlaylist);
            intent
                    .putExtra(
                            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Audio41429_track_files);
            intent
                    .putExtra(
                            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Audio41429_track_titles);
            intent
                    .putExtra(
                            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Audio41429_track_descriptions);
            intent
                    .putExtra(
                            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Audio41429_track_types);
            intent
                    .putExtra(
                            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                            "Audio41429_playlist.json");

            intent
                    .putExtra(
                            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The stored name is parsed with valueOf, so a stored value that is not a PlaylistMode name
     * throws. SEQUENTIAL is the default when nothing is stored. The fallback to the playlist, then
     * the service, then SEQUENTIAL runs only if no preferences object is returned.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
        if (sharedpreferences != null)
            playlistmode = PlaylistMode.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        if (playlistmode == null) {
            if (playlist != null)
                playlistmode = playlist.getPlaylistMode();
            else if (audioService != null)
                playlistmode = audioService.getPlaylistMode();
            else
                playlistmode = PlaylistMode.SEQUENTIAL;
        }
        return playlistmode;
    }

    /**
     * Works like getPlaylistMode: the stored REPEAT_MODE name, OFF when nothing is stored, and a
     * throw for an unknown stored name.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
        if (sharedpreferences != null)
            repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (repeatmode == null) {
            if (playlist != null)
                repeatmode = playlist.getRepeatMode();
            else if (audioService != null)
                repeatmode = audioService.getRepeatMode();
            else
                repeatmode = RepeatMode.OFF;
        }
        return repeatmode;
    }

    /**
     * Removes the spinner from the refresh item and cancels any spinner still waiting for the
     * menu.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * A device counts as having phone service unless TelephonyManager reports PHONE_TYPE_NONE (0);
     * if there is no TelephonyManager, it is assumed to have one.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonymanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        boolean flag;
        if (telephonymanager == null) {
            flag = true;
        } else {
            flag = false;
            if (telephonymanager.getPhoneType() != 0)
                flag = true;
        }
        return flag;
    }

    /**
     * Used only for toast texts. Callers pass one of the three RingtoneManager types, and any
     * other value throws.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * i indexes both the playlist and the adapter, so both must list the same items in the same
     * order. The service gets the playlist and a play intent for i, and if it is not bound yet,
     * the same intent is used to bind it. trackTitleView is cleared so that the next updateSeekBar
     * sets the title again.
     */
    private void playTrackAt(int i) {
        if (playlist != null)
            playlist.setCurrentIndex(i);
        AudioItem audioitem = (AudioItem) getListAdapter().getItem(i);
        if (audioitem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoPlay(false);
            Intent intent2 = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent2.putExtra(
                    "com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
                    i);
            startService(intent2);
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent2, serviceConnection, 1);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is not empty and a file exists at the
     * cache path for that URI.
     */
    final boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Picks the share text in this order: the service's now-playing text, unless it is the
     * no-track text, plus the URI of a downloadable current item; then the label of the playlist's
     * current item; then the app name in the listening-to string.
     */
    private Intent createShareIntent() {
        String s = "";
        if (audioService != null && audioService.hasTrack()) {
            String s1 = audioService.getNowPlayingText();
            if (s1 != null
                    && s1.length() > 0
                    && !s1.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to, s1);
            AudioItem audioitem1 = audioService.getCurrentItem();
            if (audioitem1 != null && audioitem1.isDownloadable()) {
                if (s.length() > 0)
                    s = (new StringBuilder(String.valueOf(s))).append(" ")
                            .toString();
                s = (new StringBuilder(String.valueOf(s)))
                        .append(audioitem1.getUri()).toString();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            s = buildTrackLabel(playlist.getCurrentItem());
        }
        if (s.length() == 0)
            s = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeIndex));
        Intent intent1 = new Intent("android.intent.action.SEND");
        intent1.setType("text/plain");
        intent1.putExtra("android.intent.extra.TEXT", s);
        return intent1;
    }

    /**
     * The seek bar is looked up each time, because onStop drops it. It is enabled only while the
     * service holds this playlist. Its maximum is then the duration and its progress the position,
     * and a -1 from the service shows as 0:00. While playing, progressRunnable is posted to run
     * after one second.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isServicePlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int i = audioService.getPosition();
                    if (i != -1) {
                        seekBar.setProgress(i);
                        setCurrentTimeText(TimeFormatter.format(i));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int j = audioService.getDuration();
                    if (j != -1)
                        setTotalTimeText(TimeFormatter.format(j));
                    else
                        setTotalTimeText("0:00");
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000L);
                } else {
                    seekBar.setProgress(0);
                }
                android.widget.SeekBar.OnSeekBarChangeListener onseekbarchangelistener;
                onseekbarchangelistener = new SeekBarListener4(this);

                seekBar.setOnSeekBarChangeListener(onseekbarchangelistener);
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The pause button shows only when flag is true and the service holds this playlist; otherwise
     * the play button shows. 8 is View.GONE and 0 is View.VISIBLE.
     */
    final void updatePlayPauseButtons(boolean flag) {
        boolean flag1;
        if (flag && isServicePlayingPlaylist())
            flag1 = true;
        else
            flag1 = false;
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (flag1)
                playButton.setVisibility(8);
            else
                playButton.setVisibility(0);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (flag1)
                pauseButton.setVisibility(0);
            else
                pauseButton.setVisibility(8);
        }
    }

    /**
     * Creates the adapter on first use and otherwise gives it the current playlist. It then
     * scrolls to the position saved by saveListPosition, which is 0 and 0 if none was saved, and a
     * pending needsListRefresh may start track 0.
     */
    final void refreshList(ListView listview) {
        if (listview != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio41429));
            } else {
                PlaylistAdapter playlistadapter = (PlaylistAdapter) getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null) {
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
                // Plays track 0 when the service is idle, or when it is stopped and holds another
                // playlist; a stopped service on this playlist is left as it is.
                if (audioService.isIdle() || audioService.isStopped() && !flag)
                    playTrackAt(0);
                needsListRefresh = false;
            }
        }
    }

    /**
     * Saves to this activity's private preferences the first visible row, that row's top offset
     * and, with a playlist, its playback state name and current index. commit writes them before
     * returning.
     */
    private void saveListPosition() {
        int i = getListView().getFirstVisiblePosition();
        int j = 0;
        View view = getListView().getChildAt(0);
        if (view != null)
            j = view.getTop();
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences
                    .edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The playlist goes through the manager's static holder and is set there before the service is
     * started.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.action.SAVE",
                null, this, Audio41429_PlaylistManager.class);
        intent
                .putExtra(
                        "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                        "Audio41429_playlist.json");
        Audio41429_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * A single toast is reused, so quick taps replace its text rather than queue new toasts.
     */
    private Toast toast;

    /**
     * Applies the mode to the service and the playlist, updates the indicator and stores the mode
     * name for getRepeatMode. It shows s as a toast only if s is non-empty, and the menu choices
     * pass null.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s) {
        if (audioService != null)
            audioService.setRepeatMode(repeatmode);
        if (playlist != null)
            playlist.setRepeatMode(repeatmode);
        updateRepeatIndicator(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    final void setCurrentTimeText(String s) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(s);
    }

    private void setTotalTimeText(String s) {
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(s);
    }

    /**
     * The title is also kept in statusText, so it can be saved and compared by the service
     * receiver.
     */
    final void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Replaces the refresh item with an indeterminate progress view; hideRefreshProgress clears
     * it.
     */
    final void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            // the menu is not ready yet; show the progress once it is created
            refreshPending = true;
        }
    }

    /**
     * Any mode other than ONE_TRACK or ALL_TRACKS shows the repeat-off icon.
     */
    final void updateRepeatIndicator(RepeatMode repeatmode) {
        ImageView imageview = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageview != null)
            switch (repeatmode) {
                case OFF:
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
    }

    /**
     * Shuffling reorders the screen's playlist. It reorders the service's playlist too, unless
     * that one already has the same order as the screen's. The mode is stored for getPlaylistMode,
     * and s is shown as a toast if it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistmode);
            if (playlistmode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist playlist1;
        if (audioService != null)
            playlist1 = audioService.getPlaylist();
        else
            playlist1 = null;
        if (playlist1 != null) {
            playlist1.setPlaylistMode(playlistmode);
            if (playlistmode == PlaylistMode.SHUFFLE
                    && (playlist == null || !playlist1.hasSameOrder(playlist)))
                playlist1.shuffle();
        }
        updateShuffleIndicator(playlistmode);
        SharedPreferences sharedpreferences = getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", 0);
        if (sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences
                    .edit();
            if (editor != null) {
                editor.putString(
                        "PLAYLIST_MODE",
                        playlistmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    final void updateShuffleIndicator(PlaylistMode playlistmode) {
        ImageView imageview = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageview != null)
            switch (playlistmode) {
                case SEQUENTIAL:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageview
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
    }

    /**
     * Shows the play or pause button for the service's current state.
     */
    final void refreshState() {
        updatePlayPauseButtons(audioService != null && audioService.isPlaying());
    }

    /**
     * The service was found paused when it connected: the current time blinks, as the Paused
     * broadcast makes it do.
     */
    final void startProgressTicker() {
        if (progressTicker != null)
            progressTicker.start();
    }

    /**
     * The position (ms) where the service starts the track it is handed. No position is kept for
     * this screen, so tracks start at the beginning.
     */
    final int getStartPosition() {
        return 0;
    }

    /**
     * Refreshes the list now that the service is connected; this plays the first track when a
     * refresh is pending.
     */
    final void syncPlaylistState() {
        // refreshList also restores the saved scroll position.
        refreshList(getListView());
    }

    /**
     * Redraws the rows, so the current track shows.
     */
    final void refreshPlaylistView() {
        BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
        if (baseadapter != null)
            baseadapter.notifyDataSetChanged();
    }

    /**
     * Last step of connecting to the service: shows the stored shuffle and repeat modes.
     */
    final void onServiceReady() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * The cache service went away: forget it.
     */
    final void onCacheServiceLost() {
        audioCacheService = null;
    }

    /**
     * Forgets the task that gets the track info (first step of every track info result).
     */
    final void clearTrackInfo() {
        trackInfoTask = null;
    }

    /**
     * A new track info dialog opens scrolled to the top.
     */
    final void populateTrackInfo() {
        trackInfoScrollY = 0;
    }

    /**
     * Forgets the item whose track info was requested, so a restore does not fetch it again.
     */
    final void prepareTrackInfo() {
        pendingTrack = null;
    }
}
