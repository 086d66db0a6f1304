/*
 * Manages playlists in the background: it loads a stored playlist, expands it with tracks from
 * string-array resources, and saves it, each on an intent action, and reports each outcome by
 * broadcast. Requests are queued for onHandleIntent, but a cancel request is handled at once in
 * onStartCommand, where it flags the running store or expander. One static field carries the
 * playlist from one request to the next, so a load or setPlaylist has to come before an expand or
 * save. Every step's status goes to shared preferences, where the static helpers let other
 * components check it.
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
 * IntentService hands intents one by one to onHandleIntent on a single worker thread;
 * onStartCommand and onDestroy run on the main thread, and the volatile fields are how the two
 * sides meet.
 */
public class Audio41429_PlaylistManager extends IntentService {

    /**
     * Doubles as the shared-preferences file name for the status; setStatus and readStatus both
     * pair it with the STATUS key.
     */
    private static final String TAG = "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager";
    private static final String STATUS = "STATUS";

    /**
     * Action and broadcast names use this class's prefix, while the extra keys below are common,
     * so the same extra names work for either manager.
     */
    private static final String ACTION_LOAD = "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.action.CANCEL";

    /**
     * Error outcomes mostly go out as the ERROR action with the status name; a load with no usable
     * playlist sends PLAYLIST_NOT_LOADED instead.
     */
    private static final String PLAYLIST_LOADED_BROADCAST = "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST = "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_BROADCAST = "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_BROADCAST = "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_MANAGER_ERROR_BROADCAST = "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, applied when a load intent gives no max age.
     */
    private static final long MAX_AGE_MILLISECS_DEFAULT = 86400000L;

    /**
     * Being static, it survives each service instance for the life of the process; a good load
     * sets it, a good expand replaces it, and a save reads it.
     */
    private static Playlist currentPlaylist;
    /**
     * Fields rather than locals, so main-thread code in onStartCommand and onDestroy can cancel
     * the worker thread's task.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;

    /*
     * Internal state variables set while this task is running.
     * The status is also stored in shared preferences so other components can read it.
     */
    private volatile boolean cancelled;             // flag if job was cancelled via cancel intent
    /**
     * Read by broadcastError and the not-loaded broadcast, so it has to be set before either is
     * sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio41429_PlaylistManager() {
        super("Audio41429_PlaylistManager");
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancels unfinished store or expander work so it stops along with the service.
        if (status != PlaylistStatus.SAVING &&      // a running save is left to finish
                store != null && (store.isRunning() || store.isPending())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) { return; }

        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // Persisting LOADING first makes isLoadingOrExpanding true throughout the load.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_DEFAULT);
            // A null or empty filename ends the request with ERROR_LOADING before any store is
            // made.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // The load is reported as CANCELLED_LOADING on a cancel flag, a cancelled store,
            // or a cancelled expander, even if a playlist was read.
            if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Broadcast result to other activities
            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Only a successful, uncancelled load replaces the static playlist; receivers
                    // get the filename and read the playlist via getPlaylist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
            }
            else {
                // STATUS tells receivers why: NOT_FOUND, STALE, ERROR_LOADING, or still LOADING
                // when the store was cancelled or failed.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
            // Persisting EXPANDING first; the expand uses the playlist left by a previous load,
            // expand or setPlaylist.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Extract intent extras
            String playlistId = playlist.getId();
            // An absent resource extra reads as 0, so callers must supply all four string-array
            // ids for getStringArray to resolve.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Needs both the flag and a non-empty filename; a null filename gets through here and
            // then ends as ERROR_SAVING inside savePlaylist.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // Expand current playlist from tracks lists
            Playlist expandedPlaylist = null;
            // Nothing is built here, and the request ends at once.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.getId());
                return;
            }
            else if (playlist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // Stored in the field before the build starts so a main-thread cancel can
                    // reach it; it reuses the current playlist's id and title.
                    expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                    if (expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        // Carries over author, language and category from the current playlist and
                        // passes the four arrays to addTracks before build.
                        expandedPlaylist = expander
                                .setAuthor(playlist.getAuthor())
                                .setLanguage(playlist.getLanguage())
                                .setCategory(playlist.getCategory())
                                .addTracks(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }
            }

            // An expander cancel overrides any playlist already built, so a cancelled build never
            // reaches the static field.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            else if (expandedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            // Broadcast result
            setStatus(PlaylistStatus.EXPANDED);
            if (expandedPlaylist != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Swapped into the static field before the broadcast, so receivers calling
                // getPlaylist receive the expanded playlist.
                currentPlaylist = expandedPlaylist;
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                sendBroadcast(broadcastIntent);
            }
            // Runs after the EXPANDED broadcast, so receivers get that first and then SAVED or an
            // error.
            if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, filename);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            // Set before the store is created so onDestroy, which looks at this status, does not
            // cancel the save.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Uses whatever the static field holds; if nothing was loaded, savePlaylist ends with
            // ERROR_SAVING.
            Playlist playlist = currentPlaylist;
            savePlaylist(playlist, filename);
        }
        else if (ACTION_CANCEL.equals(action)) {
            // ignore
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Handled on the main thread when the cancel intent arrives, ahead of the queue, so it
            // can reach a job the worker is in the middle of.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Called without a start id, stopSelf stops the service regardless of other start
                // requests.
                stopSelf();
            }
        }
        // The cancel intent still goes to IntentService and is queued; onHandleIntent then does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads the given playlist from storage
     * @param filename name of the stored playlist file
     * @param maxAgeMillisecs constraint on how old can be loaded playlist and still be considered up-to-date
     * @return Successfully-loaded Playlist instance; null if error or was stored over maxAgeMillisecs ago
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // A new store is made on every call and put in the field, so a cancel applies to this
        // load.
        Playlist playlist = null;

        /*
         * Load stored playlist from stash
         */
        store = new PlaylistStore();
        if (store == null) {
            return playlist;
        }
        try {
            // Taking the time before load keeps the read time out of the age.
            long nowTimestamp = System.currentTimeMillis();
            store.load(this, filename);

            /*
             * Only read the playlist when the store is neither cancelled nor failed
             */
            if (!store.isCancelled() && !store.isFailed()) {
                // With the default limit, a playlist saved 3,600,000 ms ago is FRESH; one saved
                // 90,000,000 ms ago is over 86,400,000, so it is STALE and playlist stays null.
                long deltaMillisecs = nowTimestamp - store.timestamp;
                // Zero or a negative limit disables the age check; a negative delta, a timestamp
                // ahead of now, is treated as stale.
                if (maxAgeMillisecs <= 0 || (deltaMillisecs >= 0 && deltaMillisecs <= maxAgeMillisecs)) {
                    playlist = store.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
                else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
        } catch (FileNotFoundException e) {
            // Being a subclass of IOException, FileNotFoundException has to be caught first; a
            // missing file thus yields NOT_FOUND, not ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Retrieves a last-known status code set by a previous invocation of this service
     * @param c calling Activity context
     * @return the stored status, or UNKNOWN if none is stored
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        // Callable from any ContextWrapper, with or without the service running; gives back the
        // value last committed by setStatus.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = c.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(STATUS)){
            String name = sp.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException when the stored string matches no
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    /**
     * Activities use these to read or seed the static playlist; setPlaylist can replace a load
     * before an expand or save.
     */
    static Playlist getPlaylist() { return Audio41429_PlaylistManager.currentPlaylist; }
    static void setPlaylist(Playlist playlist) { Audio41429_PlaylistManager.currentPlaylist = playlist; }

    static boolean isExpanding(ContextWrapper c) {
        // Based on the persisted status, which holds until the next setStatus, so these tell the
        // last recorded step, not whether the service is running.
        return readStatus(c) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);

    }

    /**
     * Saves the given playlist to storage
     * @param playlist playlist to save
     * @param filename name of the stored playlist file
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails before any store is made; any filename
        // is included in the error broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        /*
         * Save playlist to stash
         */
        setStatus(PlaylistStatus.SAVING);
        // Wraps the playlist in a new store held in the field, where onDestroy and cancel can find
        // it.
        store = new PlaylistStore(playlist);
        if (store == null) {
            return;
        }
        try {
            store.save(this, filename);
            // Reached only when save returns without throwing IOException.
            setStatus(PlaylistStatus.SAVED);

            // Broadcast result to other activities
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_SAVED_BROADCAST);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        // Setting the field first means the broadcast methods see the new status even if the
        // preference write does not happen.
        this.status = status;
        SharedPreferences sp = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());
                // commit is synchronous, so once it returns, readStatus in another component sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Constructs & sends error broadcast based on the current status
     * @param filename Filepath of playlist triggering error; null if N/A
     * @param playlistId id of playlist triggering error; null if N/A
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_MANAGER_ERROR_BROADCAST);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Taken from the status field, which each caller sets right before calling; filename and
        // id extras are added only if non-null.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) { broadcastIntent.putExtra(EXTRA_FILENAME, filename); }
        if (playlistId != null) {broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,playlistId); }
        sendBroadcast(broadcastIntent);
    }
}
