/*
 * Runs an audio playlist screen: a track list with play, pause, previous and next buttons, a seek
 * bar, and shuffle and repeat indicators. onCreate either builds the playlist at once from bundled
 * resource arrays or asks Audio41430_PlaylistManager for it; the manager answers by broadcast to
 * PlaylistManagerReceiver. onStart binds AudioService and registers three receivers, and onStop
 * unbinds and unregisters them, so service broadcasts reach the screen only between those calls.
 * Commands go to the service as startService intents, and its state broadcasts drive the buttons,
 * bar and title through the static helpers. Shuffle and repeat modes live in shared preferences
 * and are read back on every use.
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
import android.content.res.AssetManager;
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

public class Audio41430 extends SherlockListActivity implements View.OnClickListener {
    /**
     * These keys live in the activity's own private preferences. saveListPosition writes all
     * three, and refreshListAdapter reads back the index and top offset to restore the scroll
     * position.
     */
    private static final String PREFS_CURRENT_TRACK = "currentTrack";
    private static final String PREFS_LIST_INDEX = "listIndex";
    private static final String PREFS_LIST_TOP = "listTop";
    /**
     * Ids for the managed dialogs shown with showDialog and built in onCreateDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    private static boolean sessionActive = true;
    /**
     * Decides in onCreate whether the action bar shows home-as-up for the "list" screen.
     */
    private static HomeAsUpChecker actionBarHelper = new HomeAsUpChecker();
    /**
     * -1 means no theme has been resolved yet. onCreate then asks ActionBarHelper for one, and the
     * theme is reused for the action bar and the share fallback text.
     */
    int colorTheme = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once by showToast and reused, so each new message replaces the one on screen.
     */
    private Toast toast = null;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    TextView timeCurrent;
    private TextView timeTotal;
    private ImageView backgroundImage;

    /**
     * Looked up again by updateSeekBar and resetSeekBar, and set to null in onStop so a restarted
     * screen never uses a stale view.
     */
    SeekBar seekBar;
    /**
     * serviceBindRequested records that bindService was called; serviceBound records a live
     * connection. onStart and playTrack bind only when the relevant flags are clear, which avoids
     * a second bind. onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private ServiceConnection playerConnection = new PlaybackServiceConnection22(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection22(this);
    private Audio41430$AudioServiceReceiver audioServiceReceiver;
    private Audio41430$SetRingtoneReceiver setRingtoneReceiver;
    private Audio41430$PlaylistManagerReceiver playlistManagerReceiver;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private View trackInfoView;
    /**
     * Track-info dialog state. onSaveInstanceState stores these fields and onCreate reads them
     * back, so the dialog can be rebuilt with the same text and scroll position after a restart.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    private CacheRefreshTask4 trackInfoTask;
    TrackInfoTask2 trackInfoLoader;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean forceReload = false;
    /**
     * Holds a request to show the refresh spinner made before the menu item existed.
     * onCreateOptionsMenu applies it once the item is created.
     */
    private boolean refreshProgressVisible;
    private boolean retainingInstance;
    /**
     * The list's scroll state travels from onRestoreInstanceState to onResume, where it is applied
     * once and cleared.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * needRefreshAction keeps the refresh menu item. playlistExpandable means the list comes from
     * the playlist manager rather than being built directly.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * When true, the next refreshListAdapter with a bound service may start track 0; the flag is
     * then cleared.
     */
    boolean needsPlaylistSync;
    /**
     * Mirrors the text last given to setTrackTitle. The receivers compare it with the no-track
     * string, and it is saved across restarts.
     */
    String statusText;
    /**
     * Added to adapter positions to get playlist indexes. Nothing in this class sets it, so
     * positions and indexes match.
     */
    private int listOffset;
    AudioService audioService;
    AudioCacheService audioCacheService;
    Playlist playlist;
    AsyncLoadTask pendingPlaylistTask;
    /**
     * Posts the track-info error and toast runnables to run after onPrepareDialog returns.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    boolean serviceFlag;
    /**
     * progressUpdater is started by startTimeBlink and stopped by stopTimeBlink and onDestroy.
     * progressRunnable is what updateSeekBar posts one second ahead while the service plays.
     */
    ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnable22(this));
    Runnable progressRunnable = new ProgressUpdater22(this);

    // Static helpers used by the receivers and listeners of this screen.
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Lets the receivers reach the private refreshListAdapter.
     */
    static void refreshList(Audio41430 audio, ListView view) {
        audio.refreshListAdapter(view);
    }

    static boolean isSeekBarUpdateEnabled() {
        return true;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * cache path the service gives for that URI.
     */
    static boolean isCached(Audio41430 audio, String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Prepares pl to become the service's playlist. If the service holds another object for the
     * same playlist, pl takes over its current index and playback state. If it holds a different
     * playlist, the method returns without touching the service. With no service or a null pl it
     * does nothing.
     */
    static void syncServicePlaylist(Audio41430 audio, Playlist pl) {
        if (audio.audioService != null && pl != null) {
            Playlist boundList = audio.audioService.getPlaylist();
            if (boundList != null) {
                Playlist.checkState();
                // When the service already holds the screen's own playlist object, the index
                // lookup is skipped and only the state is copied.
                if (boundList != audio.playlist) {
                    // The service is on a different playlist, so pl is not handed over and that
                    // playback is left alone.
                    if (!boundList.isSamePlaylist(pl)) {
                        return;
                    }
                    int index = boundList.getCurrentIndex();
                    // The bound list's index is trusted only if it points at the item actually
                    // playing. Otherwise the playing item is searched for in pl, first by identity
                    // and then by URI. For example, say the bound index is 3 but the service plays
                    // an item found at 5 in pl: pl's index becomes 5.
                    if (index == -1 || !AudioItem.isSame(boundList.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem boundTrack = audio.audioService.getCurrentItem();
                        if (boundTrack != null) {
                            index = pl.indexOf(boundTrack);
                            if (index == -1) {
                                index = pl.indexOfUri(boundTrack.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // Only an index pl accepts is applied. Otherwise pl keeps its own current
                    // index.
                    if (pl.isValidIndex(index)) {
                        pl.setCurrentIndex(index);
                    }
                }
                pl.setPlaybackState(audio.audioService.getState());
            }
            // This is also reached when the service had no playlist, so a fresh service simply
            // receives pl.
            audio.audioService.setPlaylist(pl);
            audio.audioService.setPlayerType(0);
        }
    }

    /**
     * Lets the receivers reach the private updatePlayButtons.
     */
    static void setPlayButtons(Audio41430 audio, boolean playing) {
        audio.updatePlayButtons(playing);
    }

    static boolean isLoggingEnabled() {
        return false;
    }

    static boolean isNowPlayingEnabled() {
        return true;
    }

    /**
     * These reset helpers set one field to null, 0 or false and return that same value.
     */
    static AudioItem clearTrackInfoItem(Audio41430 audio) {
        audio.trackInfoItem = null;
        return null;
    }

    static boolean isCacheLoggingEnabled() {
        return false;
    }

    static int resetTrackInfoScrollY(Audio41430 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    static TrackInfoTask2 clearTrackInfoLoader(Audio41430 audio) {
        audio.trackInfoLoader = null;
        return null;
    }

    /**
     * Lets the receivers reach setCurrentTime.
     */
    static void showCurrentTime(Audio41430 audio, String time) {
        audio.setCurrentTime(time);
    }

    /**
     * Does nothing until timeCurrent has been looked up. Otherwise it stops the blinker and sets
     * the time text visible again.
     */
    static void stopTimeBlink(Audio41430 audio) {
        if (audio.progressUpdater != null && audio.timeCurrent != null) {
            audio.progressUpdater.stop();
            audio.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar may have been cleared by onStop, so it is looked up again before being reset.
     * The time label is reset even if no bar exists.
     */
    static void resetSeekBar(Audio41430 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    static void startTimeBlink(Audio41430 audio) {
        if (audio.progressUpdater != null) {
            audio.progressUpdater.start();
        }
    }

    /**
     * Both indicators are set from the modes stored in preferences, not from the playlist.
     */
    static void updateModeIndicators(Audio41430 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio41430 audio) {
        audio.playTrack(0);
    }

    static boolean clearPlaylistSync(Audio41430 audio) {
        audio.needsPlaylistSync = false;
        return false;
    }

    static AsyncLoadTask clearPendingPlaylistTask(Audio41430 audio) {
        audio.pendingPlaylistTask = null;
        return null;
    }

    /**
     * Builds the share text for a list item. With a title it gives "title (artist, album, year)",
     * leaving out absent parts and dropping the brackets when all three are absent. For example,
     * title "T", artist "A" and year "Y" give "T (A, Y)". A downloadable item also gets its URI
     * after a space. Without a title the URI alone is used. The result is always passed through
     * listening_to, even when it is empty or the item is null.
     */
    private String describeTrack(AudioItem item) {
        String result = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                boolean hasArtist = (artist != null && artist.length() > 0);
                String album = item.getAlbum();
                boolean hasAlbum = (album != null && album.length() > 0);
                String year = item.getYear();
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (item.isDownloadable()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
                result = title;
            } else {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    result = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Checks, in order: external storage is mounted, there is a playlist, the position is valid
     * and has an item, the item is not a live stream, and, for TYPE_RINGTONE only, the device has
     * a phone radio. Each failure shows its own toast. On success it starts SetRingtoneService
     * with the item, the playlist folder and the type; the outcome is broadcast to
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                boolean validPosition = playlist.isValidIndex(position);
                if (validPosition) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != 1) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for a type other than the three RingtoneManager types, so
            // this toast path also needs a valid type.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The single file the manager loads the playlist from and saves it to, in loadPlaylist,
     * expandPlaylist and savePlaylist.
     */
    private static final String TRACK_LIST_FILENAME = "Audio41430_playlist.json";

    /**
     * Asks the manager to load the saved list from TRACK_LIST_FILENAME and passes maxAgeMS as its
     * maximum age. onCreate and onRestart pass one day (86,400,000 ms), and onCreate passes 0 when
     * track info is being restored. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMS) {
        Intent intent = new Intent(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.action.LOAD", null, this,
                Audio41430_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", TRACK_LIST_FILENAME);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and later swaps the current playlist into it. It then
     * restores the scroll position saved by saveListPosition, using row 0 and offset 0 when
     * nothing was saved. A null list view makes the whole method a no-op.
     */
    private void refreshListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio41430));
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }
            SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
            if (pref != null) {
                int index = pref.getInt(PREFS_LIST_INDEX, 0);
                int top = pref.getInt(PREFS_LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }
            // The flag is cleared whether or not a track starts, so the auto-start is tried at
            // most once per request.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean podcastMatched = playlist.isSamePlaylist(audioService.getPlaylist());
                // Starts the first track when the service is idle, or when it is stopped on a
                // different list. A service already playing this list is left alone.
                if (audioService.isIdle() || (audioService.isStopped() && !podcastMatched)) {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the "off" icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the screen's list and on the service's list separately. When turning
     * shuffle on, the screen's list is shuffled. The service's list is shuffled only if
     * hasSameOrder says it differs from the screen's list, or if the screen has no list. The mode
     * is then stored and an optional toast shown.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist boundList = audioService != null ? audioService.getPlaylist() : null;
        if (boundList != null) {
            boundList.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                boolean listChanged = playlist != null ? !boundList.hasSameOrder(playlist) : true;
                if (listChanged) {
                    boundList.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Stored as the enum name under PLAYLIST_MODE. getPlaylistMode reads it back with valueOf,
        // so the name must match a PlaylistMode constant. commit writes synchronously.
        SharedPreferences pref = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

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
     * Repeat goes to the service itself and to the screen's list, then is stored as the enum name
     * under REPEAT_MODE, which getRepeatMode reads back.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences pref = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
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
     * Empty or null text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Pause shows only when the argument is true and the service is on this screen's playlist.
     * Otherwise play shows. When both buttons exist, exactly one is visible.
     */
    private void updatePlayButtons(boolean progressVisible) {
        boolean shownPlaying = progressVisible && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (shownPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (shownPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the index on the screen's list, hands the list to the service and sends the play action
     * with TRACK_INDEX. It requires a list adapter, since getItem is called on it directly.
     * trackTitleView is cleared so the next updateSeekBar refills the title from the service. If
     * not yet bound, it binds with the same intent; otherwise it refreshes the seek bar at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void setTotalTime(String time) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to label strings. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String result = "";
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

    void setCurrentTime(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * True only when the service is bound, the screen has a playlist, and isSamePlaylist matches
     * it with the service's playlist. The receivers and the prev and next buttons use this to
     * decide whether the playback belongs to this screen.
     */
    final boolean isPlayingCurrentPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            Playlist boundList = audioService.getPlaylist();
            result = playlist.isSamePlaylist(boundList);
        }
        return result;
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
     * Dispatches on the clicked view's id. Play, pause and stop need a bound service, or the click
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v.getId() == R.id.play) {
                if (audioService != null) {
                    // Play resumes the screen's list at its current index, or at 0 when there is
                    // no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio41430");
                }
            } else if (v.getId() == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (v.getId() == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (v.getId() == R.id.prev) {
                // With the service on this list, previous and next go to the service. Otherwise
                // only the list's own cursor moves and the rows are redrawn; nothing plays.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
            } else if (v.getId() == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
            } else if (v.getId() == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (v.getId() == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
                // naming the new mode.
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
                }
            }
        }
    }

    /**
     * statusText is updated even when the view can't be found, so the receivers' comparisons and
     * the saved state still see the latest title.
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
     * Looks up the seek bar on every call and enables it only when the service plays this screen's
     * list. With a loaded track it sets max, position and both time labels, using 0 and "0:00"
     * where the service reports -1. For example, getPosition of -1 gives progress 0 and "0:00".
     * While playing, it posts progressRunnable 1000 ms ahead.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean seekBarEnabled = audioService != null && isPlayingCurrentPlaylist();
            if (seekBarEnabled) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekProgress = audioService.getPosition();
                    if (seekProgress != -1) {
                        seekBar.setProgress(seekProgress);
                        setCurrentTime(TimeFormatter.format(seekProgress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener replaces the previous one on each call.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Sets up the controls and action bar, restores saved state, then chooses how the playlist
     * arrives. Either the manager loads or expands it asynchronously, or it is built directly and
     * shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The stub becomes the music controls. An inflated id of -1 (View.NO_ID) keeps the id set
        // in the inflated layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflated.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // If parsing the colour throws, the title keeps its default colour.
                        String textColor = "#bebebe";
                        textView.setTextColor(ColorParser.parse(textColor));
                    } catch (IllegalArgumentException ex) {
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
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        Analytics.init(this);
        if (colorTheme == -1) {
            colorTheme = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, ab, colorTheme);
        }
        ListView lv = getListView();
        registerForContextMenu(lv);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio41430_background_image);
        }
        // hasTrackInfoState records that a track-info fetch was in progress, so the load below
        // skips any saved copy.
        boolean hasTrackInfoState = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                hasTrackInfoState = true;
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
            refreshProgressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsPlaylistSync = false;
        // While the manager is already loading or expanding, for example after a rotation, no new
        // request is sent. Only a running expansion brings the spinner back.
        boolean loading = Audio41430_PlaylistManager.isLoadingOrExpanding(this);
        if (!loading) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio41430_track_types, R.array.Audio41430_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms. Pending track info drops the age
                // to 0.
                long maxAge = 86400000;
                if (showingTrackInfo || hasTrackInfoState) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // A list that is not expandable is built at once from the resource arrays and
                // shown directly.
                playlist = new PlaylistBuilder(this).setId("Audio41430/playlist_352942_214224_41430")
                        .setTracks(this, R.array.Audio41430_track_files, R.array.Audio41430_track_titles, R.array.Audio41430_track_descriptions, R.array.Audio41430_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                refreshListAdapter(lv);
            }
        } else {
            if (savedInstanceState == null) {
                // Only a fresh launch recomputes these; after a restart they come from the bundle.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio41430_track_types, R.array.Audio41430_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio41430_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Each item's id carries the adapter position, and onContextItemSelected adds listOffset back.
     * The header and the track-info entry need an item. The ringtone entry also needs a phone
     * radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int actualPosition = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(actualPosition)) {
            AudioItem item = playlist.getItem(actualPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(GROUP_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(GROUP_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(GROUP_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(GROUP_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Returns true when no TelephonyManager is available, and false only for PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            result = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }

    /**
     * The item id is the adapter position stored by onCreateContextMenu, and -1 is passed to the
     * superclass. The group id selects the action. The feature flags are checked again here before
     * acting.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int menuItemPos = item.getItemId();
        if (menuItemPos != -1) {
            int actualPosition = menuItemPos + listOffset;
            switch (item.getGroupId()) {
                case GROUP_SET_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsRingtone(actualPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case GROUP_SET_NOTIFICATION_SOUND:
                    if (notificationSoundEnabled) {
                        setAsRingtone(actualPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case GROUP_SET_ALARM_SOUND:
                    if (alarmSoundEnabled) {
                        setAsRingtone(actualPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares the text from describeTrack through any app accepting plain text. Without
                // a playlist or item, only a toast appears.
                case GROUP_SHARE_TRACK:
                    if (shareEnabled) {
                        Intent share = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(actualPosition);
                            if (audioItem != null) {
                                String trackDescription = describeTrack(audioItem);
                                if (trackDescription.length() == 0) {
                                    trackDescription = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, colorTheme));
                                }
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, trackDescription);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                // Records the item and shows the progress dialog. onPrepareDialog then starts the
                // load for trackInfoItem.
                case GROUP_SHOW_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(actualPosition);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // With the cache service bound, the download is requested directly. Otherwise a
                // DOWNLOAD intent starts the cache service with AUTOPLAY true. Live streams are
                // skipped.
                case GROUP_DOWNLOAD_AUDIO_MENU:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(actualPosition);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                                Analytics.trackEvent("Audio", "Play", "Audio41430");
                            }
                        }
                    }
                    break;
                // Same as the download above but with AUTOPLAY false, so nothing plays after the
                // download.
                case GROUP_DOWNLOAD_ONLY_MENU:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(actualPosition);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            if (!audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case GROUP_CANCEL_DOWNLOAD_MENU:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(actualPosition);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Both play groups start the row's track through playTrack.
                case GROUP_PLAY_TRACK:
                    playTrack(actualPosition);
                    Analytics.trackEvent("Audio", "Play", "Audio41430");
                    break;
                case GROUP_START_TRACK:
                    playTrack(actualPosition);
                    Analytics.trackEvent("Audio", "Play", "Audio41430");
                    break;
                case GROUP_PAUSE_TRACK:
                    if (audioService != null && playlist != null) {
                        // Acts only when the service holds this playlist and the row is its
                        // current index. Pausing or stopping from any other row does nothing.
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actualPosition);
                        if (isCurrentTrack) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case GROUP_STOP_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actualPosition);
                        if (isCurrentTrack) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // For the current track it seeks the service to 0. For any row, the saved progress
                // is cleared when the cache service is bound. The rows are redrawn only if
                // something changed.
                case GROUP_RESET_TRACK_PROGRESS:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actualPosition);
                        boolean playlistChanged;
                        if (isCurrentTrack) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(actualPosition), 0);
                            }
                            playlistChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(actualPosition), 0);
                            playlistChanged = true;
                        } else {
                            playlistChanged = false;
                        }
                        if (playlistChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file directly when the cache service is bound, or otherwise
                // through a DELETE intent.
                case GROUP_DELETE_AUDIO_MENU:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(actualPosition);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Managed dialogs are built once per id here and refreshed by onPrepareDialog each time they
     * are shown. The track-info view is kept in trackInfoView so onPrepareDialog can fill it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
                        .setOnCancelListener(new PlaybackCancelListener2(this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog gettingTrackInfoDialog = new ProgressDialog(this);
                dialog = gettingTrackInfoDialog;
                gettingTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
                gettingTrackInfoDialog.setIndeterminate(true);
                TrackInfoCancelListener trackInfoCancelListener = new TrackInfoCancelListener(this);
                gettingTrackInfoDialog.setOnCancelListener(trackInfoCancelListener);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so it reflects the track as of menu creation.
     * The refresh item is kept only when needRefreshAction is set, and a pending spinner request
     * is applied to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                ShareActionProvider shp = (ShareActionProvider) shareMenu.getActionProvider();
                shp.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                shp.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressVisible) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * With a track loaded on the service, the text is listening_to plus the now-playing text,
     * skipping empty or no-track text, then the URI for downloadable items. Otherwise the
     * playlist's current item goes through describeTrack. An empty result falls back to
     * listening_to with the app name.
     */
    private Intent buildShareIntent() {
        String trackDescription = "";
        if (audioService != null && audioService.hasTrack()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0
                    && !nowPlayingText.equals(getString(R.string.no_track))) {
                trackDescription = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isDownloadable()) {
                if (trackDescription.length() > 0) {
                    trackDescription += " ";
                }
                trackDescription += audioItem.getUri();
            }
        } else if (playlist != null) {
            int currentTrackIndex = playlist.getCurrentIndex();
            if (currentTrackIndex != -1) {
                AudioItem audioItem = playlist.getCurrentItem();
                trackDescription = describeTrack(audioItem);
            }
        }
        if (trackDescription.length() == 0) {
            trackDescription = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, colorTheme));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
        return shareIntent;
    }

    /**
     * If the menu item doesn't exist yet, the request is remembered and onCreateOptionsMenu shows
     * it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressVisible = false;
        } else {
            refreshProgressVisible = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressVisible = false;
    }

    /**
     * Builds a playlist with this screen's id and modes and no tracks set, and puts it in the
     * manager's static slot. It then sends EXPAND with the four resource array ids, the save file
     * and SAVE_AFTER_EXPANDING. The reply arrives as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio41430_PlaylistManager.class);
        Playlist expandable = new PlaylistBuilder(this).setId("Audio41430/playlist_352942_214224_41430")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (expandable != null) {
            Audio41430_PlaylistManager.setCurrentPlaylist(expandable);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio41430_track_files);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio41430_track_titles);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio41430_track_descriptions);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio41430_track_types);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", TRACK_LIST_FILENAME);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If building fails, the current list is shown again with a toast.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Reads preferences first, defaulting to OFF when the key is missing. valueOf throws on a
     * stored name that is not a RepeatMode. The playlist and service fallbacks run only when
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences pref = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            mode = RepeatMode.valueOf(pref.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode, defaulting to SEQUENTIAL. valueOf throws on an unknown stored
     * name.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences pref = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            mode = PlaylistMode.valueOf(pref.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * The intent carries only the file name, so the list must be placed in the manager's static
     * slot before the service starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.action.SAVE", null,
                this, Audio41430_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", TRACK_LIST_FILENAME);

        Audio41430_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // The loader is cancelled and references are dropped so no task or image outlives the
        // activity.
        progressUpdater.stop();
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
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
        // Negative positions are ignored. Any other row starts playing at its playlist index.
        int actualPosition = position + listOffset;
        if (actualPosition >= 0) {
            playTrack(actualPosition);
            Analytics.trackEvent("Audio", "Play", "Audio41430");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The refresh action saves the scroll position before expanding, so the rebuilt list reopens
     * at the same rows. The repeat items need a playlist. Unhandled items go to ActionBarHelper,
     * then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio41430");
                Analytics.logEvent("Audio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            // These two leave handled false, so after the mode changes the item is also offered to
            // ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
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
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position, state and index are stored every time the screen is left.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Stores the first visible row and that row's top offset in pixels (0 when the list has no
     * children); refreshListAdapter passes them to setSelectionFromTop. Also stores the playlist's
     * playback state and current index.
     */
    private void saveListPosition() {
        int listFirstVisiblePosition = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        int itemTop = itemView == null ? 0 : itemView.getTop();
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt(PREFS_LIST_INDEX, listFirstVisiblePosition);
                editor.putInt(PREFS_LIST_TOP, itemTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt(PREFS_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dlg) {
        super.onPrepareDialog(id, dlg);
        // Fills the track-info dialog. Each optional field's heading, divider and text are shown
        // only when the value is non-empty, and hidden otherwise.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // After layout, the scroll view is posted a runnable that scrolls it
                            // to a stored position.
                            sv.post(new ScrollToPositionRunnable2(this, sv));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Picks a loader for the item. Live streams use a URL task; assets are read through an
            // AssetFileDescriptor; other items use a file task. The loader is kept in
            // trackInfoLoader so onDestroy can cancel it.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                boolean liveStream = audioItem.getType().isLiveStream();
                if (liveStream) {
                    trackInfoItem = audioItem;
                    StreamMetadataReceiver streamMetadataReceiver = new StreamMetadataReceiver(this, audioItem);
                    UrlInfoTask urlInfoTask = new UrlInfoTask(streamMetadataReceiver);
                    trackInfoLoader = urlInfoTask;
                    String itemUri = audioItem.getUri();
                    urlInfoTask.execute(itemUri);
                } else {
                    trackInfoItem = audioItem;
                    ShowTrackInfoCallback gotAudioInfoTask = new ShowTrackInfoCallback(this, trackInfoItem);
                    String itemUri = audioItem.getUri();
                    boolean fromAsset = audioItem.isAsset();
                    if (fromAsset) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(gotAudioInfoTask);
                        trackInfoLoader = assetInfoTask;
                        try {
                            AssetManager assets = getAssets();
                            // Asset path example: folder "audio" and URI "a.mp3" give
                            // "audio/a.mp3". A null or empty folder uses the URI alone. Without a
                            // playlist the fetch fails.
                            if (playlist == null)
                                throw new IOException("Playlist not loaded");
                            String folderName = playlist.getFolder();
                            String assetLocation = "";
                            if (folderName != null && !"".equals(folderName)) {
                                assetLocation = folderName + "/" + itemUri;
                            } else {
                                assetLocation = itemUri;
                            }
                            AssetFileDescriptor afd = assets.openFd(assetLocation);
                            assetInfoTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoErrorRunnable(this, audioItem));
                            }
                        }
                    } else {
                        FileInfoTask fileInfoTask = new FileInfoTask(gotAudioInfoTask);
                        trackInfoLoader = fileInfoTask;
                        fileInfoTask.execute(itemUri);
                    }

                }

            } else {
                // With no item to fetch, a toast runnable is posted and the failure is logged to
                // analytics.
                if (handler != null) {
                    handler.post(new TrackInfoToastRunnable(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            AboutDialogs.updateAnalyticsNotice(dlg);
        }
    }

    /**
     * Checks the submenu item that matches the stored shuffle mode and repeat mode. An unknown
     * repeat mode checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleMenus = shuffleMenu.getSubMenu();
            if (shuffleMenus != null) {
                PlaylistMode mode = getPlaylistMode();
                int targetId = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem targetItem = shuffleMenus.findItem(targetId);
                if (targetItem != null) {
                    targetItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatMenus = repeatMenu.getSubMenu();
            if (repeatMenus != null) {
                int targetId;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        targetId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        targetId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        targetId = R.id.repeat_mode_all;
                        break;
                    default:
                        targetId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem targetItem = repeatMenus.findItem(targetId);
                if (targetItem != null) {
                    targetItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * An expandable list re-reads the manager's stored status. EXPANDED expands again, and SAVED
     * reloads with a one-day maximum age. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio41430_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The list state saved across a restart is applied once, then cleared.
     */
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

    /**
     * The keys must match those read in onCreate. The dialog's scroll offset is refreshed only
     * while the dialog is showing; otherwise the last value is kept.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressVisible);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds to the service unless a bind is live or already requested. Each receiver is registered
     * only if its field is null, and onStop nulls them, so each start registers exactly once.
     * updateSeekBar then pulls current playback state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), colorTheme);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent i = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null, this,
                    AudioService.class);
            i.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio41430$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio41430$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio41430$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateSeekBar();
        Analytics.activityStart(this, "Audio");
    }

    /**
     * Saves the expandable list unless the manager is already saving or expanding. Then it
     * unbinds, unregisters the receivers and clears the cached views, so the next onStart looks
     * everything up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio41430_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;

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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Context-menu group ids. The group tells onContextItemSelected which action an item stands
     * for, and the item id carries the row position.
     */
    private static final int GROUP_SET_RINGTONE = 1;
    private static final int GROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int GROUP_SET_ALARM_SOUND = 3;
    private static final int GROUP_SHARE_TRACK = 4;
    private static final int GROUP_SHOW_TRACK_INFO = 6;
    private static final int GROUP_PLAY_TRACK = 14;
    private static final int GROUP_START_TRACK = 15;
    private static final int GROUP_PAUSE_TRACK = 16;
    private static final int GROUP_STOP_TRACK = 17;
    private static final int GROUP_RESET_TRACK_PROGRESS = 18;
    private static final int GROUP_DELETE_AUDIO_MENU = 19;
    private static final int GROUP_DOWNLOAD_AUDIO_MENU = 11;
    private static final int GROUP_DOWNLOAD_ONLY_MENU = 12;
    private static final int GROUP_CANCEL_DOWNLOAD_MENU = 13;

    /**
     * Shows the play or pause button for the service's current state.
     */
    final void refreshState() {
        updatePlayButtons(audioService != null && audioService.isPlaying());
    }

    /**
     * The position (ms) where the service starts the track it is handed. No position is kept for
     * this screen, so tracks start at the beginning.
     */
    final int getStartPosition() {
        return 0;
    }

    /**
     * The cache service went away: forget it.
     */
    final void onCacheServiceLost() {
        audioCacheService = null;
    }
}
