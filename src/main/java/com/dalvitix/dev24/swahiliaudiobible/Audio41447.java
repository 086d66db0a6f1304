/*
 * A list screen for one fixed playlist of audio tracks. The playlist is built from resource arrays
 * or, when expandable, loaded from or expanded into a JSON file by the playlist manager service.
 * Playback runs in a bound AudioService: onStart binds it and registers three receivers, onStop
 * unbinds and unregisters them, and the controls send start-service intents carrying the service's
 * action strings. The receivers and the static helpers at the end write this activity's
 * package-level fields, so seek bar, timer and title state is shared with them. Shuffle and repeat
 * modes persist in named shared preferences, and the list scroll position in the activity's own
 * preferences.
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

public class Audio41447 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sInitialized = true;

    /**
     * Decides in onCreate whether the action bar shows home-as-up for the list screen.
     */
    private static HomeAsUpChecker sListHelper = new HomeAsUpChecker();
    /**
     * Each receiver is created and registered in onStart only when null, then unregistered and
     * nulled in onStop, so none is registered twice.
     */
    private Audio41447$AudioServiceReceiver audioServiceReceiver;
    private Audio41447$SetRingtoneReceiver setRingtoneReceiver;
    private Audio41447$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and the value then styles
     * the action bar and picks the app name used in share text.
     */
    int themeId = -1;

    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast is reused by showToast, so repeated mode changes replace the shown text instead of
     * queueing toasts.
     */
    private Toast toast = null;
    /**
     * Playback service reference; onDestroy clears it, and most uses check it for null, directly
     * or through isPlayingPlaylist.
     */
    AudioService audioService;
    boolean serviceBound = false;

    /**
     * Set before each bindService call so that onStart does not bind again while a connection is
     * pending; onStop unbinds when this flag or serviceBound is set, and clears both.
     */
    private boolean bindRequested = false;
    /**
     * These flags gate the ringtone, notification and alarm context menu entries and actions.
     * Nothing in this class sets them true, so as written the row menu offers track info and
     * share.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareMenuEnabled = true;
    boolean isActive = false;
    /**
     * Posts track info error runnables so they run after onPrepareDialog has returned.
     */
    private final Handler handler = new Handler();
    private View trackInfoView;
    private TextView timeTotalView;
    SeekBar seekBar;
    TextView timeCurrentView;

    /**
     * Scroll offset of the track info dialog; the bundle saves it, and updateTrackInfoViews resets
     * it to 0.
     */
    int trackInfoScrollY;
    /**
     * Added to list positions to get playlist indexes. This class never assigns it, so it stays 0
     * and row 5 is playlist index 5.
     */
    private int listOffset;

    private ServiceConnection playerConnection = new PlayerServiceConnection(this);

    private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection(this);
    AudioCacheService audioCacheService;

    private int displayRotation = -1;

    /**
     * Remembers a progress request made before the refresh menu item existed. onCreateOptionsMenu
     * shows the progress once it finds the item, and the flag survives recreation through the
     * bundle.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; set from playlistIsExpandable or restored
     * from the bundle.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;

    /**
     * Whether the playlist comes through the playlist manager (load, expand, save) rather than
     * straight from the resource arrays.
     */
    private boolean playlistIsExpandable;

    private ImageView backgroundImage;

    private TextView trackTitleView;

    private CacheRefreshTask8 loadTask;
    AsyncLoadTask playlistLoadTask;

    /**
     * Started when playback pauses and stopped on the other state changes and in onDestroy; its
     * ticks go to PlaybackTickCallback.
     */
    ProgressTimer playbackTimer = new ProgressTimer(new PlaybackTickCallback(this));

    /**
     * updateSeekBar posts this one second ahead while the service is playing.
     */
    Runnable seekUpdateRunnable = new SeekUpdateRunnable(this);

    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. The
     * receivers compare it with the no-track string, and the bundle saves it.
     */
    String statusText;

    /**
     * Carries the list view's scroll state from onSaveInstanceState or onRestoreInstanceState to
     * onResume, which applies it once and clears it.
     */
    private Parcelable listState;

    /**
     * Track info shown by dialog 2; these fields survive recreation through the bundle keys
     * written in onSaveInstanceState.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info dialog 3 fetches when prepared. It is saved in the bundle, and when
     * restored it sets onCreate's playPausePending.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask2 trackInfoTask;

    /**
     * The playlist this screen shows; PlaylistManagerReceiver replaces it when the manager
     * delivers one.
     */
    Playlist currentPlaylist;
    /**
     * When true, the next updatePlaylistView that has both a playlist and a service may start
     * track 0, then clears the flag; onCreate sets it false.
     */
    boolean pendingAutoPlay;

    private boolean retainingConfig;

    /**
     * Found lazily by onCreate and updatePlayPauseButtons, then cached.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    boolean listenerAttached;

    /**
     * Builds the value passed into the listening_to string: the title, with any of album, artist
     * and year in brackets, then the URI when the item is downloadable. An untitled item shows its
     * URI alone, and a null item gives an empty value. For example, title T with no album, artist
     * A and year Y gives "T (A, Y)", and a downloadable item at u gives "T (A, Y) u".
     */
    private String getNowPlayingText(AudioItem track) {
        String nowPlayingText = "";
        if (track != null) {
            nowPlayingText = track.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String album = track.getAlbum();
                String artist = track.getArtist();
                String label = track.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasLabel = (label != null && label.length() > 0);
                // The bracket opens and closes only when one of the three parts is present, so a
                // bare title gets no empty "()".
                if (hasAlbum || hasArtist || hasLabel) {
                    nowPlayingText += " (";
                }
                if (hasAlbum) {
                    nowPlayingText += album;
                    if (hasArtist) {
                        nowPlayingText += ", " + artist;
                    }
                    if (hasLabel) {
                        nowPlayingText += ", " + label;
                    }
                } else if (hasArtist) {
                    nowPlayingText += artist;
                    if (hasLabel) {
                        nowPlayingText += ", " + label;
                    }
                } else if (hasLabel) {
                    nowPlayingText += label;
                }
                if (hasAlbum || hasArtist || hasLabel) {
                    nowPlayingText += ")";
                }
                if (track.isDownloadable()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += track.getUri();
                }
            } else {
                nowPlayingText = track.getUri();
                if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                    nowPlayingText = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Asks SetRingtoneService to install the track at position as the given sound type. It first
     * checks that external storage is mounted, that a playlist exists, that the index holds an
     * item, that the item is not a live stream and, for the phone ringtone type, that the device
     * has a cellular radio. Each failed check shows a long toast instead. The service reports back
     * through broadcasts that SetRingtoneReceiver is registered for.
     */
    private void setRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem audioItem = null;
            if (currentPlaylist != null) {
                // An invalid index leaves audioItem null, which falls to the could-not-get-item
                // toast below.
                if (currentPlaylist.isValidIndex(position)) {
                    audioItem = currentPlaylist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds need no phone radio; only the ringtone
                        // type is refused on a device without one.
                        if (hasCellularRadio() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER",
                                    currentPlaylist.getFolder());
                            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON copy, passing the caller's maximum age. The
     * answer comes back to PlaylistManagerReceiver as a loaded or not-loaded broadcast.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.action.LOAD",
                null, this, Audio41447_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                "Audio41447_playlist.json");
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the list adapter on the first call and afterwards swaps currentPlaylist into the
     * existing one. Each call also restores the scroll position written by saveListPosition:
     * listIndex 12 with listTop -30 puts row 12 at the top, 30 pixels above the list's edge.
     */
    void updatePlaylistView(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.currentPlaylist,
                        R.layout.audio_list_row_audio41447));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending auto-play starts track 0 only when the service is idle, or when it is
            // paused on a different playlist, so playback already under way is not replaced. The
            // flag is cleared either way.
            if (pendingAutoPlay && currentPlaylist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean trackInPlaylist = currentPlaylist.isSamePlaylist(servicePlaylist);
                if (audioService.isIdle() || (audioService.isPaused() && !trackInPlaylist)) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a mode to both this screen's playlist and the service's playlist, redraws the
     * indicator, and stores the mode name under PLAYLIST_MODE, where getShuffleMode reads it. It
     * then shows the toast text if any is given.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        // The service's playlist is shuffled only when its order differs from currentPlaylist's,
        // so a playlist already in the order just produced above is not shuffled a second time.
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                boolean shuffle = true;
                if (currentPlaylist != null) {
                    shuffle = !servicePlaylist.hasSameOrder(currentPlaylist);
                }
                if (shuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences settings = getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * ONE_TRACK and ALL_TRACKS have their own icons; OFF and any other mode show the off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch (mode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Applies the repeat mode to the service and to the current playlist, redraws the indicator,
     * and stores the name under REPEAT_MODE, where getRepeatMode reads it.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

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
     * Shows the pause button only when isPlaying is true and the service is playing this screen's
     * playlist; otherwise the play button shows. For example, the service playing another playlist
     * with isPlaying true still shows play here.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean onPlayingTrack = false;
        if (isPlaying) {
            onPlayingTrack = isPlayingPlaylist();
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (onPlayingTrack) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (onPlayingTrack) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Moves the playlist cursor to position, hands the playlist to the service, and starts the
     * service's play action for that index. The item is read through the list adapter; if it has
     * no item there, only the cursor moves.
     */
    private void playTrack(int position) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(this.currentPlaylist);
                audioService.setPlayerType(0);
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view makes the next updateSeekBar set the title from
                // the service again, since it does so only when this view is null.
                trackTitleView = null;
                // The play intent doubles as the bind intent when no connection exists yet;
                // otherwise the seek bar is refreshed at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Routes the control buttons. Play, pause and stop become start-service intents with the
     * service's action strings. Prev and next go to the service when it plays this playlist;
     * otherwise they only move the local cursor and redraw the list, or show a toast without a
     * playlist. The shuffle box toggles shuffle, and the repeat box cycles OFF, ONE_TRACK,
     * ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.setPlayerType(0);
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Play resumes at the playlist's current index, or at index 0 when there is no
                    // playlist.
                    final int trackDest = currentPlaylist != null ?
                            currentPlaylist.getCurrentIndex() : 0;
                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TRACK_INDEX", trackDest);
                    intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio41447");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (currentPlaylist != null) {
                    currentPlaylist.previous();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (currentPlaylist != null) {
                    currentPlaylist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getShuffleMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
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
     * Hands p to the service, carrying over which track is current and the playback state; with no
     * service playlist, p is simply handed over. If the service's playlist is neither
     * currentPlaylist nor the same playlist as p, the method returns and the service keeps what it
     * has. Otherwise the index is recovered: an old index 3 whose item matches the service's
     * current item gives 3. If not, the service's item is looked up in p, first as an item and
     * then by URI, so an item found at 5 gives 5. An index p rejects leaves p's index unchanged.
     */
    void attachPlaylist(Playlist p) {
        if (audioService != null && p != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                AudioItem currentItem = null;
                boolean clearPlaylist = true;
                Playlist.checkState();
                // The same object as currentPlaylist already carries the right index, so the
                // lookup below is skipped.
                if (oldPlaylist == currentPlaylist) {
                    clearPlaylist = false;
                } else if (!oldPlaylist.isSamePlaylist(p)) {
                    return;
                }
                if (clearPlaylist) {
                    int id = oldPlaylist.getCurrentIndex();
                    boolean gotSavedTrack = false;
                    if (id != -1) {
                        currentItem = oldPlaylist.getItem(id);
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (AudioItem.isSame(currentItem, serviceItem)) {
                            gotSavedTrack = true;
                        }
                    }
                    if (!gotSavedTrack) {
                        currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            id = p.indexOf(currentItem);
                            if (id == -1) {
                                id = p.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            id = -1;
                        }
                    }
                    if (p.isValidIndex(id)) {
                        p.setCurrentIndex(id);
                    }
                }
                p.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(p);
            audioService.setPlayerType(0);
        }
    }

    private void setTimeTotal(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    /**
     * Only the three RingtoneManager types have names, and any other value throws; setRingtone is
     * called only with these three, from the context menu.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    void setTimeCurrent(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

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
     * Rebuilds the playlist through the playlist manager. A new playlist with the fixed id, the
     * stored modes and this class as owner is handed over through the manager's static setter. The
     * EXPAND intent then names the files, titles, descriptions and types arrays, plus the JSON
     * file to save to afterwards. The result reaches PlaylistManagerReceiver as an expanded or
     * error broadcast, which hides the progress shown here. If the builder returns null, a toast
     * shows and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio41447_PlaylistManager.class);
        final String playlistId = "Audio41447/playlist_352942_214224_41447";
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist p = builder
            .setId(playlistId)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (p != null) {
            Audio41447_PlaylistManager.setPlaylist(p);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio41447_track_files);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio41447_track_titles);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio41447_track_descriptions);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio41447_track_types);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                    "Audio41447_playlist.json");
            final boolean saveWhenExpanded = true;
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    saveWhenExpanded);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
        }
    }

    /**
     * Reads the stored repeat mode, defaulting to OFF when none is stored; valueOf throws if a
     * stored name is not a RepeatMode constant. Because getString supplies a default, the
     * playlist, service and OFF fallbacks are reached only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeat = null;
        SharedPreferences settings = getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            String repeatText = settings.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());
            repeat = RepeatMode.valueOf(repeatText);
        }
        if (repeat == null) {
            if (currentPlaylist != null) {
                repeat = currentPlaylist.getRepeatMode();
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * Uses the same scheme as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode shuffle = null;
        SharedPreferences settings = getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            String shuffleText = settings.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name());
            shuffle = PlaylistMode.valueOf(shuffleText);
        }
        if (shuffle == null) {
            if (currentPlaylist != null) {
                shuffle = currentPlaylist.getPlaylistMode();
            } else if (audioService != null) {
                shuffle = audioService.getPlaylistMode();
            } else {
                shuffle = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * Stores the first visible row and its top offset for updatePlaylistView to restore, along
     * with the playlist's playback state name and current index. With no child views, the offset
     * is 0.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (currentPlaylist != null) {
                    String stateValue = currentPlaylist.getPlaybackState().name();
                    editor.putString("playerState", stateValue);
                    int trackIndex = currentPlaylist.getCurrentIndex();
                    editor.putInt("currentTrack", trackIndex);
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both a service and a playlist exist and isSamePlaylist matches this playlist
     * with the service's; many controls act on the service only while this holds.
     */
    final boolean isPlayingPlaylist() {
        boolean playingPlaylist = false;
        if (audioService != null && currentPlaylist != null) {
            playingPlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
        }
        return playingPlaylist;
    }

    /**
     * Counts the device as cellular unless TelephonyManager reports PHONE_TYPE_NONE; a missing
     * TelephonyManager also counts as cellular.
     */
    private boolean hasCellularRadio() {
        boolean hasCellular = true;
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                hasCellular = false;
            }
        }
        return hasCellular;
    }

    /**
     * Builds the share text in order of preference. First comes the service's now-playing text
     * inside listening_to, unless it is empty or the no-track string, followed by the URI of a
     * downloadable current item. Next is the playlist's current item through getNowPlayingText.
     * Last is listening_to with the app name.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isDownloadable()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
            shareText = getNowPlayingText(currentPlaylist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            String appName = ActionBarHelper.getAppName(this, themeId);
            shareText = getString(R.string.listening_to, appName);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view; when the menu is not built yet,
     * progressPending defers this to onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Restores the refresh item and drops any deferred request, so progress asked for before the
     * menu existed is not shown later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Looks the seek bar up again on each call and enables it only while the service plays this
     * playlist. With a track, the maximum is the duration and the progress is the position; while
     * playing, seekUpdateRunnable is posted one second later. Without a track, progress is 0. On
     * every enabled call a new change listener replaces the old one, and the play and pause
     * buttons are reset.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // Only a missing title view triggers a title refresh, which is why playTrack
                    // and onStop clear the cached view.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    // A position of -1 shows as the start, with progress 0 and "0:00".
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeCurrent(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    // Duration is read a second time for the total time label, where -1 shows
                    // "0:00".
                    int time = audioService.getDuration();
                    if (time != -1) {
                        setTimeTotal(TimeFormatter.format(time));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        long delayMillis = 1000L;
                        seekBar.postDelayed(seekUpdateRunnable, delayMillis);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener2(this));
                final boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands currentPlaylist to the manager's static setter and then starts the SAVE action for the
     * same JSON file used by load and expand.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.action.SAVE",
                null, this, Audio41447_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                "Audio41447_playlist.json");
        Audio41447_PlaylistManager.setPlaylist(currentPlaylist);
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
     * Each context item's id is a list position (see onCreateContextMenu), offset by listOffset to
     * a playlist index, and its group picks the action. Groups the switch does not know go to the
     * superclass. The known groups report handled even when a guard skipped the action, and an id
     * of -1 goes straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
                case 1: // ringtone
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification sound
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm sound
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareEnabled) {
                        AudioItem audioItem = null;
                        Intent intent = null;
                        if (currentPlaylist != null) {
                            audioItem = currentPlaylist.getItem(index);
                            if (audioItem != null) {
                                String shareText = getNowPlayingText(audioItem);
                                if (shareText.length() == 0) {
                                    String appName = ActionBarHelper.getAppName(this, this.themeId);
                                    shareText = getString(R.string.listening_to, appName);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Download-and-play and plain download use the bound cache service when there is
                // one, otherwise an intent to AudioCacheService; both skip live streams and items
                // that are not downloadable.
                case 11: // download and play
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() &&
                                !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // Differs from the plain download below only in its last argument,
                                // true here and false there, matching the AUTOPLAY extra of the
                                // intent path.
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        audioItem.getUri());
                                final boolean autoplay = true;
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", autoplay);
                                startService(intent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio41447");
                        }
                    }
                    break;
                case 12: // download
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() &&
                                !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    // Cancelling needs a bound cache service; unlike download and delete, it has
                    // no intent fallback.
                    if (currentPlaylist != null && audioCacheService != null) {
                        AudioItem audioItem = currentPlaylist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14: // play
                    // Groups 14 and 15 both play the item at index.
                    playTrack(index);
                    Analytics.trackEvent("Audio", "Play", "Audio41447");
                    break;
                case 15: // play
                    playTrack(index);
                    Analytics.trackEvent("Audio", "Play", "Audio41447");
                    break;
                case 16: // pause
                    // Pause and stop act only when the service plays this playlist and index is
                    // its current track.
                    if (audioService != null && currentPlaylist != null) {
                        boolean playingTrack = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                        if (playingTrack && currentPlaylist.isCurrentIndex(index)) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null && currentPlaylist != null) {
                        boolean playingTrack = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                        if (playingTrack && currentPlaylist.isCurrentIndex(index)) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18: // reset track position
                    // Resetting sets the service's start position to 0 when index is the playing
                    // track, and sets the cached progress to 0 whenever the cache service is
                    // bound. The list redraws if either happened.
                    if (audioService != null && currentPlaylist != null) {
                        boolean playingTrack = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                        boolean updateView = false;
                        if (playingTrack && currentPlaylist.isCurrentIndex(index)) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            audioService.setStartPosition(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(currentPlaylist.getUri(index), 0);
                            }
                            updateView = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(currentPlaylist.getUri(index), 0);
                            updateView = true;
                        }
                        if (updateView) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 6: // track info
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // Dialog 3 reads this item when prepared and starts the info fetch.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 19: // delete downloaded file
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(index);
                        if (audioItem != null) {
                            // Delete uses the bound cache service when present, otherwise a DELETE
                            // intent to AudioCacheService.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the list screen: it inflates the music controls, wires the buttons to onClick, sets
     * up the action bar and restores the saved fields. It then gets the playlist in one of three
     * ways. If the manager is idle and the playlist is expandable, it loads the saved copy. If the
     * manager is idle and the playlist is fixed, it builds the playlist from the arrays. If the
     * manager is busy, it waits for the manager's broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String trackHeadingTextColor;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub =
            (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            final int layoutResource = R.layout.music_controls;
            stub.setLayoutResource(layoutResource);
            // With NO_ID, the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            final View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) stubView
                        .findViewById(R.id.track_title);
                if (trackTitle != null) {
                    trackHeadingTextColor = "#bebebe";
                    if (trackHeadingTextColor != null) {
                        // A colour the parser rejects leaves the title's default colour.
                        try {
                            int color = ColorParser.parse(
                                    trackHeadingTextColor);
                            trackTitle.setTextColor(color);
                        } catch (IllegalArgumentException e) {
                        }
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        Analytics.init((Context) this);
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final boolean forcePlaylist = false;
            boolean useHomeAsUp = sListHelper.shouldUseHomeAsUp(this, "list");
            ActionBarHelper.setupActionBar(actionBar, forcePlaylist, useHomeAsUp);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long-pressing a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio41447_background_image);
        }
        boolean playPausePending = false;
        // Restores the fields written by onSaveInstanceState; missing keys give null, false or 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                playPausePending = true;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingAutoPlay = false;
        // While the manager is already loading or expanding, nothing new is started; its broadcast
        // is handled by PlaylistManagerReceiver.
        if (!Audio41447_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Audio41447_track_types,
                    R.array.Audio41447_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // A saved playlist may be up to one day old unless track info is being restored.
                long maxAgeMillisecs = (!showingTrackInfo && !playPausePending ?
                        86400000L : 0L);
                loadPlaylist(maxAgeMillisecs);
            } else {
                final String playlistId = "Audio41447/playlist_352942_214224_41447";
                PlaylistBuilder builder = new PlaylistBuilder(this);
                currentPlaylist = builder
                    .setId(playlistId)
                    .setTracks(this,
                        R.array.Audio41447_track_files,
                        R.array.Audio41447_track_titles,
                        R.array.Audio41447_track_descriptions,
                        R.array.Audio41447_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                updatePlaylistView(listView);
            }
        } else {
            // After recreation these flags came from the bundle above; only a fresh start
            // recomputes them.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Audio41447_track_types,
                    R.array.Audio41447_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // A recreated screen picks up the spinner of an expansion still running; the menu item
            // does not exist yet, so the request is deferred through progressPending.
            if (Audio41447_PlaylistManager
                    .isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceHelper.init(this);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row: item ids carry the row position, and group ids select
     * the action in onContextItemSelected. Track info appears when the row has an item, the
     * ringtone entry also needs a cellular radio, and the other entries follow their enable flags.
     * Rows outside the playlist get no entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int index = info.position + listOffset;
        if (currentPlaylist != null && currentPlaylist.isValidIndex(index)) {
            final AudioItem audioItem = currentPlaylist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasCellularRadio()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2's button and cancel listeners and dialog 3's cancel listener are separate classes
     * that act on this activity. The inflated track info view is kept so onPrepareDialog and
     * onSaveInstanceState can reach its children.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: // about
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2: // track info
                LayoutInflater li = LayoutInflater.from(this);
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                        new FlagResetOnClickListener(this))
                .setOnCancelListener(new FlagResetOnCancelListener(this))
                .create();
                break;
            case 3: // progress while getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackInfoTaskListener(this));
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
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider =
                        (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                // The share provider gets its intent from createShareIntent when the menu is
                // built.
                Intent shareIntent = createShareIntent();
                provider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        // The refresh item is kept and cached only when a refresh action is needed; a progress
        // request made before this point is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the timer, cancels any track info fetch, and drops the references to the service, the
     * pending item and the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        playbackTimer.stop();
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        // Negative indexes are not played, but the superclass still sees the click.
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio41447");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items this switch leaves unhandled are offered to ActionBarHelper and then to the
     * superclass.
     */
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
                // Refresh saves the list position first, so updatePlaylistView can restore it once
                // the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio41447");
                Analytics.logEvent("Audio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                final String toastText = null;
                setPlaylistMode(PlaylistMode.SHUFFLE, toastText);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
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
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position is saved on every pause so updatePlaylistView can restore it later.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Dialog 2 fills its rows from the trackInfo fields. Each optional row (artist, album, year,
     * shoutcast, description) shows its heading, line and text only when its value is non-empty,
     * and a missing title shows a placeholder. Dialog 3 starts a new fetch every time it is
     * prepared.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted, so it runs after onPrepareDialog returns and the description
                            // text is set.
                            scrollView.post(new ScrollToPositionRunnable7(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                // Live streams are queried by URL, bundled assets through an asset file
                // descriptor, and anything else by its URI as a file.
                if (audioItem.getType().isLiveStream()) {
                    pendingTrackInfoItem = audioItem;
                    UrlTrackInfoCallback callback = new UrlTrackInfoCallback(this,
                            pendingTrackInfoItem);
                    UrlInfoTask urlInfoTask = new UrlInfoTask(callback);
                    trackInfoTask = urlInfoTask;
                    urlInfoTask.execute(audioItem.getUri());
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoCallback41447 callback =
                            new TrackInfoCallback41447(this, pendingTrackInfoItem);
                    boolean isAsset = audioItem.isAsset();
                    if (isAsset) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        trackInfoTask = assetInfoTask;
                        AssetFileDescriptor afd = null;
                        try {
                            String embeddedFilename = audioItem.getUri();
                            // Bundled files sit under the playlist's audio folder when it has one.
                            // For example, folder "audio" and URI "a.mp3" open "audio/a.mp3".
                            // Without currentPlaylist the fetch fails.
                            if (currentPlaylist == null)
                                throw new IOException("Playlist not loaded");
                            String audioFolder = currentPlaylist.getFolder();
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                embeddedFilename = audioFolder + "/" + embeddedFilename;
                            }
                            afd = getAssets().openFd(embeddedFilename);
                            assetInfoTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoErrorRunnable3(this,
                                        audioItem));
                            }
                        }
                    } else {
                        FileInfoTask fileInfoTask = new FileInfoTask(callback);
                        trackInfoTask = fileInfoTask;
                        fileInfoTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no item to query, a toast runnable is posted and the event logged.
                if (handler != null) {
                    handler.post(new TrackInfoErrorToastRunnable2(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes before each
     * display of the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleMenu = item.getSubMenu();
            if (shuffleMenu != null) {
                int shuffleId = -1;
                PlaylistMode shuffle = getShuffleMode();
                if (shuffle == PlaylistMode.SEQUENTIAL) {
                    shuffleId = R.id.shuffle_mode_off;
                } else {
                    shuffleId = R.id.shuffle_mode_on;
                }
                MenuItem shuffleItem = shuffleMenu.findItem(shuffleId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatMenu = item.getSubMenu();
            if (repeatMenu != null) {
                int repeatId = -1;
                RepeatMode repeat = getRepeatMode();
                switch (repeat) {
                    case OFF:
                        repeatId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem repeatItem = repeatMenu.findItem(repeatId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a manager-backed playlist is refreshed on restart: an expanded one is expanded
        // again, and a saved one is reloaded.
        if (playlistIsExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio41447_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // One day.
                long maxAgeMillisecs = 86400000L;
                loadPlaylist(maxAgeMillisecs);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so a later resume without a new saved state keeps the
        // current scroll.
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

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back; the track info scroll
     * offset is taken from the dialog only while it is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Written only while a fetch is pending; on restore, its presence marks a fetch in
        // progress.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the service, registers the three receivers and refreshes the seek bar; onStop undoes
     * each step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only when no connection exists and none is pending, which bindRequested marks.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio41447$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio41447$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio41447$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Refreshes the bar from the service, if it is already connected, now that broadcasts are
        // received.
        updateSeekBar();
        Analytics.activityStart(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistIsExpandable && !Audio41447_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // A requested bind is unbound too, not only a completed one.
        if (serviceBound || bindRequested) {
            unbindService(this.playerConnection);
            serviceBound = false;
            bindRequested = false;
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
        // The cached views are dropped so that the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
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
    static void resetTrackInfo(Audio41447 activity) {
        activity.trackInfoTask = null;
    }

    /**
     * A new track info dialog opens scrolled to the top.
     */
    static void updateTrackInfoViews(Audio41447 activity) {
        activity.trackInfoScrollY = 0;
    }

    /**
     * Forgets the item whose track info was requested, so a restore does not fetch it again.
     */
    static void refreshTrackInfoDialog(Audio41447 activity) {
        activity.pendingTrackInfoItem = null;
    }

    /**
     * The position (ms) where the service starts the track it is handed on connecting. No position
     * is kept for this screen, so tracks start at the beginning.
     */
    static int getSavedPosition() {
        return 0;
    }

    /**
     * Called with no activity at hand, so there is no state to update here.
     */
    static void updateProgressState() {
    }

    /**
     * The service was found paused when it connected: the current time blinks, as the Paused
     * broadcast does.
     */
    static void refreshPlayPauseState(Audio41447 activity) {
        if (activity.playbackTimer != null) {
            activity.playbackTimer.start();
        }
    }

    /**
     * Last step of connecting to the service: shows the stored shuffle and repeat modes.
     */
    static void finishServiceSetup(Audio41447 activity) {
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * The cache service went away: it is forgotten.
     */
    static void clearCacheBinding(Audio41447 activity) {
        activity.audioCacheService = null;
    }
}
