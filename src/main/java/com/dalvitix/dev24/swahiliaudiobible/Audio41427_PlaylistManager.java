/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread
 * and announces each result with a broadcast. onHandleIntent chooses the work by action. A load
 * reads a PlaylistStore from a file and rejects it if too old, while an expand builds a fuller
 * playlist with a PlaylistExpander from four string-array resources and can save it afterwards. A
 * save writes the current playlist through a new PlaylistStore. One static playlist is shared by
 * these paths and by getPlaylist and setPlaylist. All status changes pass through setStatus, which
 * persists them for the static checkers.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves a Playlist instance to local storage via an IntentService.
 */

public class Audio41427_PlaylistManager
        extends IntentService
{
    // Playlist currently held in memory
    private static Playlist currentPlaylist;

    // Used to track operations
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store of the most recent load or save; a field rather than a local so main-thread code in
     * onStartCommand and onDestroy can flag it cancelled mid-task.
     */
    private volatile PlaylistStore playlistFile;
    /**
     * Expander of the most recent expand; it remains set afterwards, so later loads and onDestroy
     * still look at it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Assigned only true; no code here resets it, so once set, every later load or expand handled
     * by this instance ends cancelled.
     */
    private volatile boolean cancelled;

    public Audio41427_PlaylistManager() {
        super("Audio41427_PlaylistManager");
    }

    /**
     * Returns the static playlist shared across instances; only setPlaylist, a full load or a
     * successful expand replace it.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Yields a playlist only when the file opens, the store is neither cancelled nor failed, and
     * the file is fresh enough; otherwise null. A cancelled or failed store without an exception
     * does not change the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Publishing the new store before load runs means a cancel during loading flags this
        // store, not a leftover one.
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            // The FileNotFoundException clause has to precede the IOException one; reversed, it
            // would be unreachable and fail to compile.
            try {
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long age = now - playlistFile.timestamp;
                    // Because now was taken before load, read time is excluded from the age. Zero
                    // or negative maxAgeMillis skips the check; a negative age, from a timestamp
                    // later than now, is stale. Example: with 86,400,000 ms allowed and a file 25
                    // hours old, age is 90,000,000, so STALE is set and null returned.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        // the stored playlist is too old; haven't checked its validity yet
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.toPlaylist(this);
                        // fully loaded a reasonably fresh playlist from a file
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // the playlist file doesn't exist
                // NOTE that FileNotFoundException subclasses IOException
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // I/O exception while reading the playlist
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the status last persisted by setStatus, or UNKNOWN if none is stored; valueOf throws
     * IllegalArgumentException when the text names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences name has to equal the one used in setStatus, otherwise STATUS is never
        // found and UNKNOWN always comes back.
        SharedPreferences prefs = wrapper.getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager",
                Context.MODE_PRIVATE
        );
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString(
                    "STATUS",
                    PlaylistStatus.UNKNOWN.name()
            ));
        }
        return status;
    }

    /**
     * Swaps the shared playlist with no status change and no broadcast; subsequent expand and save
     * requests use it.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // No playlist, or a null or empty filename, gives ERROR_SAVING; a null filename is omitted
        // from the error broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Set here as well as in the save branch since the expand path calls in directly;
            // onDestroy relies on SAVING to spare the store.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);

                    // fully saved the playlist
                    setStatus(PlaylistStatus.SAVED);

                    // Explicitly broadcast (send) an Intent that the playlist has been saved
                    Intent savedIntent = new Intent();
                    savedIntent.setAction(
                            Audio41427_PlaylistManager.ACTION_PLAYLIST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(
                            Audio41427_PlaylistManager.EXTRA_FILENAME,
                            filename);
                    sendBroadcast(savedIntent);

                } catch (IOException e) {
                    // I/O exception while writing the playlist
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The field is assigned before persisting because broadcastError and the not-loaded broadcast
     * read it immediately after.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = this.getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager",
                Context.MODE_PRIVATE
        );
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(
                        "STATUS", status.name()
                );
                // commit stores the value synchronously, so readStatus afterwards returns it; the
                // returned boolean is not checked.
                editor.commit();
            }
        }
    }

    /**
     * Reports the current status name as the cause, so the status must be set beforehand; null
     * filename or playlistId means that extra is omitted.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(
                Audio41427_PlaylistManager.ACTION_PLAYLIST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(
                Audio41427_PlaylistManager.EXTRA_PLAYLIST_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(
                    Audio41427_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(
                    Audio41427_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    // static checkers

    /**
     * Checks whether a instance of this service is expanding a playlist
     * @return a boolean indicating whether an instance of this service is busy
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        // Based on the persisted status, so it reflects the last setStatus of any instance rather
        // than checking the worker thread.
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether a instance of this service is loading a playlist
     * @return a boolean indicating whether an instance of this service is busy
     */
    static boolean isLoading(ContextWrapper wrapper) {
        // EXPANDING is treated as loading as well, so anyone waiting for loading to finish also
        // waits for an expansion.
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether a instance of this service is saving a playlist
     * @return a boolean indicating whether an instance of this service is busy
     */
    static boolean isSaving(ContextWrapper wrapper) {
        // EXPANDING is also treated as saving, because an expand may finish with savePlaylist.
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // Lifecycle hook methods

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The store is cancelled only when running or pending and the status is not SAVING, so an
     * ongoing save completes; a running or pending expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        // If the Service is killed, cancel any blocking tasks in this service.
        if (status != PlaylistStatus.SAVING
                && playlistFile != null
                && (playlistFile.isRunning() || playlistFile.isPending())
                ) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Executes on the worker thread for one queued intent at a time, so these branches cannot
     * overlap in one instance; unmatched actions are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Absent the extra, a file more than one day old is stale; zero or a negative
                // value turns the age check off.
                final long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, max_age);
                    // Cancellation, a cancelled store, or a cancelled expander
                    // all produce CANCELLED_LOADING, not PLAYLIST_NOT_LOADED.
                    if (!cancelled
                            && (playlistFile == null || !playlistFile.isCancelled())
                            && (expander == null || !expander.isCancelled())
                            ) {
                        // if load completed fully and wasn't cancelled,
                        // broadcast event indicating completion
                        if (playlist != null) {
                            // Explicitly broadcast (send) an Intent that the playlist has loaded
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(
                                    Audio41427_PlaylistManager.ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a full, uncancelled load replaces the shared playlist; stale,
                            // missing or cancelled loads keep the old one.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(
                                    Audio41427_PlaylistManager.EXTRA_FILENAME,
                                    filename);
                            sendBroadcast(loadedIntent);
                        } else {
                            // Explicitly broadcast (send) an Intent that the playlist was not loaded
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(
                                    Audio41427_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status explains the failure, for example STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING left over when the store failed without an
                            // exception.
                            notLoadedIntent.putExtra(
                                    Audio41427_PlaylistManager.EXTRA_PLAYLIST_STATUS,
                                    status.name());
                            notLoadedIntent.putExtra(
                                    Audio41427_PlaylistManager.EXTRA_FILENAME,
                                    filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        // Cancellation takes priority even over a successful read, so the shared
                        // playlist is kept and an error with CANCELLED_LOADING is sent.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // Null or empty filename; the error broadcast omits the filename when it is
                    // null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                // Stored first, so isLoading, isSaving and isExpanding report busy until an
                // outcome status overwrites it.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    // try to finish expanding the playlist
                    playlistId = playlist.getId();
                    // Any missing resource-id extra becomes 0 and reaches getStringArray as is.
                    final int baseFilenamesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int baseTitlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int baseDescrsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int baseTrackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename gets through because "" never equals null, and savePlaylist
                    // then answers with ERROR_SAVING; an empty filename or no flag means no save.
                    final boolean doSave = (
                            !"".equals(filename) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                    );
                    // Because this sets CANCELLED_EXPANDING, none of the outcome branches below
                    // fire, leaving a single error broadcast for an early cancel.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander is stored in the field before any building so a cancel
                            // from another thread can reach it.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] baseFilenames = res.getStringArray(baseFilenamesRes);
                                String[] baseTitles = res.getStringArray(baseTitlesRes);
                                String[] baseDescrs = res.getStringArray(baseDescrsRes);
                                String[] baseTrackTypes = res.getStringArray(baseTrackTypesRes);
                                // Each setter returns the expander, allowing the chain; build's
                                // result replaces the local playlist and is checked for null
                                // below.
                                playlist = expander
                                        .setBaseName(playlist.getBaseName())
                                        .setFolder(playlist.getFolder())
                                        .setExtension(playlist.getExtension())
                                        .setLanguage(playlist.getLanguage())
                                        .addTracks(baseFilenames, baseTitles, baseDescrs, baseTrackTypes)
                                        .build();
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // A cancel during building sends CANCELLED_EXPANDING, unless the early cancel
                    // branch already did; otherwise a non-null result means success.
                    if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Explicitly broadcast (send) an Intent that the playlist has expanded
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(
                                    Audio41427_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is swapped before the broadcast, so receivers
                            // calling getPlaylist then see the expanded version.
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(
                                    Audio41427_PlaylistManager.EXTRA_PLAYLIST_ID,
                                    playlist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // The save runs after the expanded broadcast: receivers hear EXPANDED,
                        // then saved or error, and the status ends as SAVED or ERROR_SAVING.
                        if (doSave) {
                            savePlaylist(playlist, filename);
                        } // else leave in memory and don't save
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        // Here getResources or build gave null and no cancel was seen.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No shared playlist exists yet; a load, expand or setPlaylist has to provide
                    // one before expanding.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // savePlaylist repeats SAVING and reports a null shared playlist or filename as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME)
                );
            }
        }
    }

    /**
     * Runs on the main thread ahead of the queueing done by super, so a cancel lands even while
     * the worker handles an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL_WORK.equals(intent.getAction())) {
                // Indicate that the Service has been cancelled; will cancel current tasks
                cancelled = true;
                // Interrupt any ongoing work.
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // Each intent, including cancel, is handed to super and queued; in onHandleIntent the
        // cancel action falls through every branch.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Definitions of actions (Intents) received by Audio41427_PlaylistManager
     */

    static final String ACTION_LOAD_PLAYLIST =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE_PLAYLIST =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.action.SAVE";
    static final String ACTION_EXPAND_PLAYLIST =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.action.EXPAND";
    static final String ACTION_CANCEL_WORK =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.action.CANCEL";

    /**
     * Definitions of broadcast actions (Intents) sent by Audio41427_PlaylistManager
     */
    static final String ACTION_PLAYLIST_LOADED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String ACTION_PLAYLIST_ERROR =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.ERROR";

    /**
     * Definitions of Intent Extras used by Audio41427_PlaylistManager
     */
    static final String EXTRA_PLAYLIST_STATUS =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS";
    /**
     * Unlike the action strings, the extra keys carry no class-specific segment.
     */
    static final String EXTRA_PLAYLIST_ID =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILENAME =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; casting the first factor keeps the whole
     * product in long arithmetic.
     */
    static final long DEFAULT_MAX_AGE_MILLISECS =
            (long)24 // hours/day
                    * 60 // minutes/hour
                    * 60 // seconds/minute
                    * 1000; // milliseconds/second
}
