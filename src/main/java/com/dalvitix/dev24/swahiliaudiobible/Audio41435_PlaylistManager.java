/*
 * Handles three playlist jobs, queued as intents on the single IntentService worker thread. LOAD
 * reads a file through PlaylistStore and accepts it only within an age limit, EXPAND merges the
 * held playlist with four string-array resources through PlaylistExpander, and SAVE writes the
 * held playlist out. All three share the static currentPlaylist, so EXPAND and SAVE depend on an
 * earlier LOAD or setPlaylist call. setStatus records each status in a field and in private
 * SharedPreferences, where the static getStatus helpers read it. Outcomes go out as implicit
 * broadcasts, and CANCEL is handled in onStartCommand on the main thread by flagging the store and
 * builder.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio41435_PlaylistManager extends IntentService {
    /**
     * Action, broadcast and prefs names embed Audio41435, keeping them apart from those of a
     * manager with another number; the EXTRA_ keys carry no such part.
     */
    public static final String ACTION_SAVE = "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD = "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.action.EXPAND";
    /**
     * Each broadcast is implicit with CATEGORY_DEFAULT, so receivers register for these action
     * strings.
     */
    private static final String ACTION_PLAYLIST_SAVED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_LOADED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.ERROR";
    /**
     * Read from incoming intents and reused as keys in outgoing broadcasts.
     */
    public static final String EXTRA_FILENAME = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Private preferences file whose single STATUS entry holds the enum name most recently written
     * by setStatus.
     */
    private static final String PREFS_FILENAME = "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";
    // One day.
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    /**
     * Static, so it persists across service instances within the process. It is replaced only by a
     * successful LOAD or EXPAND, or through setPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
     * the main thread. It holds whichever store was made last, for a load or a save.
     */
    private volatile PlaylistStore store;
    /**
     * Remains set after EXPAND finishes, so a later LOAD in this instance also looks at its cancel
     * state.
     */
    private volatile PlaylistExpander builder;
    /**
     * Field copy of the last value given to setStatus, which broadcastError and the NOT_LOADED
     * broadcast send out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Becomes true on CANCEL and is never reset within this instance; only LOAD and EXPAND consult
     * it.
     */
    private volatile boolean cancelled;

    public Audio41435_PlaylistManager() {
        // Gives the worker thread that runs onHandleIntent its name.
        super("Audio41435_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the store loads without cancel or failure and the file's age passes.
     * When the store signals cancel or failure without an exception, the status stays at the
     * caller's LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxFileAgeMillis) {
        Playlist playlist = null;
        // Stored in the field so that a cancel from onStartCommand or onDestroy can reach it
        // during the load.
        if ((store = new PlaylistStore()) != null) {
            try {
                // Measured before reading, so slow reading does not make the file look older.
                long loadAttemptTime = System.currentTimeMillis();
                store.load(this, fileName);

                if (store.isCancelled() || store.isFailed()) {
                    // A cancellation was invoked while the playlist loading was being
                    // attempted.
                } else {
                    // Check the playlist file's age.
                    long fileAgeMillis = loadAttemptTime - store.timestamp;

                    // Don't accept playlist files that are too old.
                    if ((maxFileAgeMillis > 0) &&
                            ((fileAgeMillis < 0) || (fileAgeMillis > maxFileAgeMillis))) {
                        // The playlist file is too stale.
                        setStatus(PlaylistStatus.STALE);

                    } else {  // The playlist file is still fresh.
                        // Reached when the age check is off (a limit of 0 or less) or the age is
                        // between 0 and the limit. Example: with a limit of 86400000, a timestamp
                        // 7200000 ms before the attempt is fresh. A timestamp 100000000 ms earlier
                        // is STALE, and one later than the attempt gives a negative age, also
                        // STALE.
                        playlist = store.toPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Listed before the IOException catch, which would otherwise take it, so that a
                // missing file reports NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Usable from any component; gives UNKNOWN until setStatus has written the key once. The
     * stored text is always an enum name, as valueOf requires.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.
                getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(PREFS_KEY_STATUS))) {
            status = PlaylistStatus.
                    valueOf(prefs.getString(PREFS_KEY_STATUS, status.name()));
        }
        return status;
    }

    /**
     * Lets other components supply the playlist that EXPAND and SAVE work on.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty name leads to ERROR_SAVING and an error broadcast.
     * Otherwise a fresh store writes the file and PLAYLIST_SAVED follows, or ERROR_SAVING if an
     * IOException is thrown.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((playlist == null) || (fileName == null) || ("".equals(fileName))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // While this store runs, status is SAVING, so onDestroy does not cancel it.
            if ((store = new PlaylistStore(playlist)) != null) {
                try {
                    store.save(this, fileName);
                    // Done before broadcasting, so receivers that poll getStatus see SAVED.
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast the saving result.
                    Intent intent = new Intent();
                    intent.setAction(ACTION_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * commit() stores the value synchronously before returning, so the persisted status is current
     * by the time the following broadcast goes out.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Save the new status for future retrieval by the app's other components.
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status sent is whatever setStatus stored last, so callers set the error status before
     * calling. A null file name or playlist id is simply left out.
     */
    private void broadcastError(String erroneousFileName, String erroneousPlaylistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (erroneousFileName != null) {
            intent.putExtra(EXTRA_FILENAME, erroneousFileName);
        }
        if (erroneousPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, erroneousPlaylistId);
        }
        sendBroadcast(intent);
    }

    /**
     * All three helpers read the persisted value, so they reflect the latest status written by any
     * instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus curStatus = getStatus(contextWrapper);
        return ((curStatus == PlaylistStatus.LOADING) ||
                (curStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus curStatus = getStatus(contextWrapper);
        return ((curStatus == PlaylistStatus.SAVING) ||
                (curStatus == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Leaves a running save alone so it can complete while the service shuts down; any other
        // pending or running store gets its state set to CANCELLED.
        if ((status != PlaylistStatus.SAVING) &&
                (store != null) && ((store.isPending()) || (store.isRunning()))) {
            // The service is going away and the store is not saving, so cancel its work.
            store.state = TaskState.CANCELLED;
        }
        // The builder is cancelled regardless of the status.
        if ((builder != null) && ((builder.isPending()) || (builder.isRunning()))) {
            // Stop the builder if it is still working.
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Without EXTRA_MAX_AGE_MILLISECS the limit is one day; a null or empty file name
            // fails straight away with ERROR_LOADING.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxFileAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if ((fileName == null) || ("".equals(fileName))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxFileAgeMillis);
                    // The checks run in order: the CANCEL flag, the store's own state, then a
                    // builder left from an earlier EXPAND. Any of them yields CANCELLED_LOADING
                    // with an error broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if ((store != null) && (store.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if ((builder != null) && (builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Installed before broadcasting so receivers that call getPlaylist
                                // find the loaded playlist.
                                setPlaylist(playlist);
                                broadcastIntent.putExtra(
                                        EXTRA_FILENAME, fileName);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {  // Failed to load the playlist.
                            // Sends the status loadPlaylist left, for instance STALE, NOT_FOUND or
                            // ERROR_LOADING, as the reason for failure.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS,
                                    status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // With no held playlist, the job ends with ERROR_EXPANDING and an error broadcast
                // carrying no file name or id.
                setStatus(PlaylistStatus.EXPANDING);

                // Get the playlist metadata.
                Playlist incompletePlaylist = getPlaylist();
                if (incompletePlaylist != null) {
                    String playlistId = incompletePlaylist.getId();
                    // Missing resource-id extras read as 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String expandedPlaylistFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty name disables saving. A null name still takes the extra's value,
                    // and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = (("".equals(expandedPlaylistFileName)) ? false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expandedPlaylist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, incompletePlaylist.getId());
                        // Returning ends the job right after the error broadcast, so the result
                        // checks below only ever follow a build attempt.
                        return;
                    } else {
                        if (incompletePlaylist != null) {
                            // Merge the playlist metadata, the resources, and the incomplete Playlist
                            // together into the expanded Playlist.
                            Resources r = getResources();
                            if (r != null) {
                                // Assigned to the field before the arrays are read and built, so a
                                // CANCEL arriving meanwhile can call cancel on it.
                                if ((builder = new PlaylistExpander(incompletePlaylist.getId(),
                                        incompletePlaylist.getTitle())) != null) {
                                    String[] files = r.getStringArray(filesResId);
                                    String[] titles = r.getStringArray(titlesResId);
                                    String[] descriptions = r.getStringArray(descriptionsResId);
                                    String[] trackTypes = r.getStringArray(trackTypesResId);
                                    expandedPlaylist = builder.setDescription(incompletePlaylist.getDescription()).
                                            setLanguage(incompletePlaylist.getLanguage()).
                                            setVersion(incompletePlaylist.getVersion()).
                                            setFolder(incompletePlaylist.getFolder()).
                                            addTracks(files, titles, descriptions, trackTypes).
                                            build();
                                }
                            }
                        }
                    }
                    // The builder's cancel is tested before the null result, so a cancelled build
                    // reports CANCELLED_EXPANDING even when build also returned null.
                    if ((builder != null) && (builder.isCancelled())) {
                        // The builder was cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // Broadcast this expansion and save it if so requested.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the held playlist here means a later SAVE writes the
                            // expanded version.
                            setPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Save the expanded playlist right away if so requested.
                        if (saveAfterExpanding) {
                            // Runs on the same thread, so the status goes from EXPANDED to SAVING
                            // and then to SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, expandedPlaylistFileName);
                        }
                    }
                } else {  // No incomplete playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again or switches to ERROR_SAVING when its input is
                // rejected.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread as each intent arrives, before it is queued, so CANCEL can
        // flag the job currently running on the worker thread.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;  // Inform the store.
            }
            if (builder != null) {
                builder.cancel();  // Inform the builder.
            }
            // Stopping the service triggers onDestroy and its own cancel checks.
            stopSelf();
        }
        // The CANCEL intent is still queued by the superclass, and onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
