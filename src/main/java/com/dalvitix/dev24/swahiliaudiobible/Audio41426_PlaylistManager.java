/*
 * Runs playlist load, expand and save requests on an IntentService worker thread, one intent at a
 * time, and reports each outcome as a broadcast. onHandleIntent dispatches on the action. Loading
 * reads a PlaylistStore from a file and checks its age. Expanding rebuilds the in-memory playlist
 * with a PlaylistExpander from four string-array resources and may then save it, and saving writes
 * the current playlist through a new PlaylistStore. All three paths share one static playlist,
 * which callers also reach through getPlaylist and setPlaylist. Every status change goes through
 * setStatus, which also persists it so the static checkers can read it from any context.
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

public class Audio41426_PlaylistManager
        extends IntentService
{
    // Playlist currently held in memory
    private static Playlist currentPlaylist;

    // Used to track operations
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store of the latest load or save, held in a field so onStartCommand and onDestroy, which run
     * on the main thread, can mark it cancelled while the worker thread uses it.
     */
    private volatile PlaylistStore playlistFile;
    /**
     * Expander of the latest expand request; it stays set after that request ends, so later loads
     * and onDestroy still check it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Only ever set to true; nothing in this class clears it, so every later load or expand
     * handled by the same instance ends in a cancelled status.
     */
    private volatile boolean cancelled;

    public Audio41426_PlaylistManager() {
        super("Audio41426_PlaylistManager");
    }

    /**
     * Returns the static playlist shared by every instance; it changes only through setPlaylist, a
     * full load or a successful expand.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file opens, the store is neither cancelled nor failed, and
     * the file is fresh enough. Every other path returns null; a cancelled or failed store without
     * an exception leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // A new store is published in playlistFile before load runs, so a cancel arriving mid-load
        // flags this store rather than an older one.
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            // The FileNotFoundException clause must stay first; after the IOException clause it
            // would be unreachable and would not compile.
            try {
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long age = now - playlistFile.timestamp;
                    // The clock was read before load, so read time does not add to the age. A
                    // maxAgeMillis of zero or less disables the check, and a negative age
                    // (timestamp after now) counts as stale. Example: default 86,400,000 ms and a
                    // file saved 25 hours ago give age 90,000,000, so STALE is set and null
                    // returned.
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
     * Reads the status last persisted by setStatus, returning UNKNOWN when none was stored;
     * valueOf throws IllegalArgumentException for text that is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences name must match the one in setStatus, or the STATUS key is never found
        // and UNKNOWN is always returned.
        SharedPreferences prefs = wrapper.getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41426.PlaylistManager",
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
     * Replaces the shared playlist without changing status or sending a broadcast; later expand
     * and save requests work on this value.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A missing playlist or a null or empty filename ends as ERROR_SAVING; broadcastError
        // leaves out a null filename.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Set here as well as in the save branch because the expand path calls this method
            // directly; onDestroy reads SAVING to leave the store running.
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
                            Audio41426_PlaylistManager.ACTION_PLAYLIST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(
                            Audio41426_PlaylistManager.EXTRA_FILENAME,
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
     * The in-memory field is updated first because broadcastError and the not-loaded broadcast
     * read it right after this call.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = this.getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41426.PlaylistManager",
                Context.MODE_PRIVATE
        );
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(
                        "STATUS", status.name()
                );
                // commit writes synchronously, so a readStatus call after this returns sees the
                // new value; its boolean result is ignored.
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name as the error cause, so callers set the status before
     * calling; a null filename or playlistId leaves that extra out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(
                Audio41426_PlaylistManager.ACTION_PLAYLIST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(
                Audio41426_PlaylistManager.EXTRA_PLAYLIST_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(
                    Audio41426_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(
                    Audio41426_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    // static checkers

    /**
     * Checks whether a instance of this service is expanding a playlist
     * @return a boolean indicating whether an instance of this service is busy
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        // Reads the persisted status, so the answer reflects the last setStatus call of any
        // instance, not a live check of the worker thread.
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether a instance of this service is loading a playlist
     * @return a boolean indicating whether an instance of this service is busy
     */
    static boolean isLoading(ContextWrapper wrapper) {
        // EXPANDING also counts as loading, so a caller waiting for loading to end also waits out
        // an expansion.
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether a instance of this service is saving a playlist
     * @return a boolean indicating whether an instance of this service is busy
     */
    static boolean isSaving(ContextWrapper wrapper) {
        // EXPANDING counts as saving too, since an expand request may end by calling savePlaylist.
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // Lifecycle hook methods

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A running or pending store is cancelled unless the status is SAVING, so a save in progress
     * is left to finish; a running or pending expander is cancelled in every case.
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
     * Runs on the worker thread, one queued intent at a time, so the branches never overlap within
     * one instance; an action matching no branch does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than one day count as stale; zero or less
                // disables the age check.
                final long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, max_age);
                    // The cancel flag, a cancelled store, or a cancelled expander
                    // all end in CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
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
                                    Audio41426_PlaylistManager.ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on a full, uncancelled load, so
                            // a stale, missing or cancelled load keeps the previous one.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(
                                    Audio41426_PlaylistManager.EXTRA_FILENAME,
                                    filename);
                            sendBroadcast(loadedIntent);
                        } else {
                            // Explicitly broadcast (send) an Intent that the playlist was not loaded
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(
                                    Audio41426_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing loaded, for example STALE,
                            // NOT_FOUND, ERROR_LOADING, or still LOADING when the store failed
                            // without throwing.
                            notLoadedIntent.putExtra(
                                    Audio41426_PlaylistManager.EXTRA_PLAYLIST_STATUS,
                                    status.name());
                            notLoadedIntent.putExtra(
                                    Audio41426_PlaylistManager.EXTRA_FILENAME,
                                    filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        // Cancellation wins even if a playlist was read, so the shared playlist
                        // stays unchanged and receivers get an error carrying CANCELLED_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // Reached for a null or empty filename; a null filename is left out of the
                    // error broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                // Persisted first so isLoading, isSaving and isExpanding all report busy until an
                // outcome status replaces it.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    // try to finish expanding the playlist
                    playlistId = playlist.getId();
                    // A missing resource-id extra yields 0, which is passed unchanged to
                    // getStringArray below.
                    final int baseFilenamesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int baseTitlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int baseDescrsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int baseTrackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test because "" does not equal null;
                    // savePlaylist then rejects it with ERROR_SAVING. An empty filename or an
                    // absent flag skips saving.
                    final boolean doSave = (
                            !"".equals(filename) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                    );
                    // Setting CANCELLED_EXPANDING here makes every outcome check below fail, so
                    // this early cancel sends exactly one error broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // A new expander is published in the field before building so a
                            // concurrent cancel reaches it.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] baseFilenames = res.getStringArray(baseFilenamesRes);
                                String[] baseTitles = res.getStringArray(baseTitlesRes);
                                String[] baseDescrs = res.getStringArray(baseDescrsRes);
                                String[] baseTrackTypes = res.getStringArray(baseTrackTypesRes);
                                // The setters return the expander, so the calls chain; build's
                                // result replaces the local playlist and is null-checked below.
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

                    // A cancel during building reports CANCELLED_EXPANDING unless the early cancel
                    // branch already did; otherwise a non-null result counts as expanded.
                    if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Explicitly broadcast (send) an Intent that the playlist has expanded
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(
                                    Audio41426_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before sending, so a receiver
                            // calling getPlaylist afterwards finds the expanded one.
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(
                                    Audio41426_PlaylistManager.EXTRA_PLAYLIST_ID,
                                    playlist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // Saving comes after the expanded broadcast, so receivers get EXPANDED
                        // first, then a saved or error broadcast, and the final status is SAVED or
                        // ERROR_SAVING.
                        if (doSave) {
                            savePlaylist(playlist, filename);
                        } // else leave in memory and don't save
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        // Reached when getResources returned null or build returned null without a
                        // cancel.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Nothing to expand: a load, an expand or setPlaylist must supply the shared
                    // playlist first.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // savePlaylist sets SAVING again and turns a null shared playlist or filename into
                // ERROR_SAVING with an error broadcast.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME)
                );
            }
        }
    }

    /**
     * Runs on the main thread before super queues the intent, so a cancel takes effect while the
     * worker is still busy with an earlier intent.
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
        // Every intent, cancel included, is queued by super for onHandleIntent, where the cancel
        // action matches no branch.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Definitions of actions (Intents) received by Audio41426_PlaylistManager
     */

    static final String ACTION_LOAD_PLAYLIST =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41426.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE_PLAYLIST =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41426.PlaylistManager.action.SAVE";
    static final String ACTION_EXPAND_PLAYLIST =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41426.PlaylistManager.action.EXPAND";
    static final String ACTION_CANCEL_WORK =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41426.PlaylistManager.action.CANCEL";

    /**
     * Definitions of broadcast actions (Intents) sent by Audio41426_PlaylistManager
     */
    static final String ACTION_PLAYLIST_LOADED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41426.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41426.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41426.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41426.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String ACTION_PLAYLIST_ERROR =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41426.PlaylistManager.broadcast.ERROR";

    /**
     * Definitions of Intent Extras used by Audio41426_PlaylistManager
     */
    static final String EXTRA_PLAYLIST_STATUS =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS";
    /**
     * Extra keys lack the class-specific segment that the action strings carry.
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
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the cast makes the product long arithmetic
     * from the first step.
     */
    static final long DEFAULT_MAX_AGE_MILLISECS =
            (long)24 // hours/day
                    * 60 // minutes/hour
                    * 60 // seconds/minute
                    * 1000; // milliseconds/second
}
