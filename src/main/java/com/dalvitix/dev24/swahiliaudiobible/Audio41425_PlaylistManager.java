/*
 * Runs playlist work on a background worker: it loads a saved playlist from a file, expands the
 * current playlist with tracks built from four string-array resources, and writes it back to a
 * file. onHandleIntent picks a branch by intent action, and each branch reports its outcome
 * through a broadcast naming the filename or playlist id. A static field holds the working
 * playlist shared with callers, and setStatus mirrors progress into private SharedPreferences so
 * any component can poll it through readStatus. Cancels are intercepted in onStartCommand on the
 * main thread, which flags the active store or expander.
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
 * IntentService processes queued intents one at a time on one worker thread, so load, expand and
 * save never overlap within an instance, while onStartCommand runs on the main thread.
 */
public class Audio41425_PlaylistManager extends IntentService {
    // Table of intent.broadcast actions and extra data for this package
    public static final String ACTION_LOAD =            "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =          "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =            "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =          "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.action.CANCEL";

    public static final String BCAST_PLAYLIST_LOADED =          "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BCAST_PLAYLIST_NOT_LOADED =      "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BCAST_PLAYLIST_SAVED =           "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BCAST_PLAYLIST_EXPANDED =        "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BCAST_ERROR =                    "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.ERROR";

    /**
     * Holds the PlaylistStatus name in error and not-loaded broadcasts.
     */
    public static final String EXTRA_STATUS = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS";

    /**
     * Read as an input extra and echoed on load, save and error broadcasts so receivers can pair
     * replies with requests.
     */
    public static final String PARAM_FILENAME =                     "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME";
    public static final String PARAM_PLAYLIST_ID =                  "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Only honoured with a non-empty filename; see the save test in the expand branch.
     */
    public static final String PARAM_SAVE_AFTER_EXPANDING =         "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Zero or a negative value disables the age check in loadPlaylist.
     */
    public static final String PARAM_MAX_AGE_MILLISECS  = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This and the following three extras are array resource IDs used by the expand branch and
     * handed to the expander in this order.
     */
    public static final String PARAM_FILES_RES_ID =         "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID";
    public static final String PARAM_TITLES_RES_ID =        "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID";
    public static final String PARAM_DESCRIPTIONS_RES_ID =  "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String PARAM_TRACK_TYPES_RES_ID =   "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Preferences file private to this class; its only key is STATUS.
     */
    private static final String PREF_NAME   = "com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager";
    private static final String STATUS      = "STATUS";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, so by default a saved playlist more than a day old
     * counts as stale.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Static so it survives each service instance and is visible through getCurrentPlaylist; only
     * a successful load or expand replaces it.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * it is never reset, so it stays true for the rest of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Last status set, mirrored to preferences and used by onDestroy, broadcastError and the
     * expand branch's cancel checks.
     */
    private volatile PlaylistStatus status          = PlaylistStatus.UNKNOWN;
    /**
     * The task fields keep the latest store and expander reachable so a cancel from the main
     * thread can flag them.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Goes through the persisted status, so callers need no reference to the running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus st = readStatus(context);
        return (st == PlaylistStatus.LOADING) || (st == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus st = readStatus(context);
        return (st == PlaylistStatus.SAVING) || (st == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks preferences for an operation currently in progress
     *
     * @param context Context to access preferences
     * @return PlaylistStatus element.  Defaults to UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if ((pref != null) && pref.contains(STATUS)) {
            // valueOf throws IllegalArgumentException if the stored text matches no PlaylistStatus
            // name.
            status = PlaylistStatus.valueOf(pref.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist Playlist to configure as current.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audio41425_PlaylistManager() {
        super("Audio41425_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store is left alone during SAVING so a write in progress is not cut short; any other
        // pending or running store is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((storage != null) && (storage.isPending() || storage.isRunning()))
                storage.state = TaskState.CANCELLED;
        }
        // A pending or running expander is cancelled regardless of status.
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    private void savePlaylist(Playlist current, String filename) {
        // Missing input fails immediately with ERROR_SAVING; the filename goes on the broadcast
        // only when non-null.
        if ((current == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The new store replaces the field's earlier one, so a cancel issued now reaches this
        // save.
        storage = new PlaylistStore(current);
        if (storage == null)
            return;

        try {
            // SAVED is stored before the broadcast so receivers polling readStatus see it.
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent bcastIntent = new Intent();
            bcastIntent.setAction(BCAST_PLAYLIST_SAVED);
            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            bcastIntent.putExtra(PARAM_FILENAME, filename);
            sendBroadcast(bcastIntent);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Loads and (re)builds a playlist based on configuration parameters.
     *
     * @param filename Filename of previously saved playlist.
     * @param maxAgeMillis Maximum age of the saved playlist; no limit if not positive.
     * @return A configured Playlist instance, or null if none was loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Published before loading so onStartCommand can cancel it mid-load.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // Taken before the load, so age counts from the start of the request.
                long loadMs = System.currentTimeMillis();
                storage.load(this, filename);
                // A cancel or failure reported without an exception leaves the status at the
                // caller's LOADING.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    // Example: with maxAgeMillis 86,400,000, a file saved 100,000,000 ms earlier
                    // gives dt 100,000,000, over the limit, so the status becomes STALE and null
                    // is returned; a future timestamp makes dt negative and is stale too.
                    long dt =  loadMs - storage.timestamp;
                    if ((maxAgeMillis > 0) && ((dt < 0) || (dt > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e) {
                // This catch must come before IOException since FileNotFoundException extends it;
                // a missing file becomes NOT_FOUND without a stack trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void broadcastError(String filename, String playlistId) {
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(BCAST_ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends whatever the status field holds, so callers set the failing status just before
        // calling this.
        bcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            bcastIntent.putExtra(PARAM_FILENAME, filename);
        if (playlistId != null)
            bcastIntent.putExtra(PARAM_PLAYLIST_ID, playlistId);
        sendBroadcast(bcastIntent);
    }

    /**
     * Records the current status of the service and stores it in preferences.
     * @param status Status to record.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences pref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());
                // commit() writes synchronously, so the status is stored before any broadcast that
                // follows.
                editor.commit();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                String filename     = null;
                long max_age        = DEFAULT_MAX_AGE_MILLISECS;
                Playlist playlist   = null;
                PlaylistStatus stat = PlaylistStatus.LOADING;
                // LOADING is recorded before validating extras so pollers see the request as
                // started.
                setStatus(stat);
                filename = intent.getStringExtra(PARAM_FILENAME);
                // Without the extra, the one-day default applies.
                max_age = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS, max_age);
                if ((filename != null) && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, max_age);
                    // Any cancel flag overrides the load result even when a playlist was built;
                    // the expander checked here can only be one from an earlier expand.
                    if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        // The status extra explains the miss: STALE, NOT_FOUND, or LOADING when
                        // the store failed quietly.
                        if (playlist == null) {
                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            bcastIntent.putExtra(EXTRA_STATUS, status.name());
                            bcastIntent.putExtra(PARAM_FILENAME, filename);
                            sendBroadcast(bcastIntent);
                        }
                        else if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting so receivers calling getCurrentPlaylist
                            // see the loaded playlist; the status remains the FRESH set by
                            // loadPlaylist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(PARAM_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        }
                    }
                }
                else {
                    stat = PlaylistStatus.ERROR_LOADING;
                    setStatus(stat);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Expansion starts from the playlist already in the static field, so a prior load
                // or setCurrentPlaylist call is required.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {

                    // Captured now so the error broadcasts below can name the playlist after the
                    // local variable is nulled.
                    String playlistid = playlist.getId();
                    // Callers must supply all four array IDs; a missing extra reads as 0, for
                    // which getStringArray throws Resources.NotFoundException.
                    int fileids = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
                    int titleids = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
                    int descriptions = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
                    int tracktypes = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(PARAM_FILENAME);
                    // A null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean save = !"".equals(filename)
                            && intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);

                    // A cancel received before expansion starts is reported here as
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        // With the playlist null and the status already CANCELLED_EXPANDING, both
                        // later reporting tests are skipped, so only one error broadcast is sent.
                        playlist = null;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before building so a cancel from onStartCommand
                            // can stop the build.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(fileids);
                                String[] titles = resources.getStringArray(titleids);
                                String[] descps = resources.getStringArray(descriptions);
                                String[] types = resources.getStringArray(tracktypes);
                                // The expander gets the tracks from the four resource arrays.
                                playlist = expander
                                        .addTracks(files, titles, descps, types)
                                        .build();
                            }
                            else {
                                playlist = null;
                            }
                        }
                        else {
                            playlist = null;
                        }
                    }

                    // The status test keeps an early cancel from being broadcast twice; a cancel
                    // during build is reported even if build returned a playlist.
                    if ((status != PlaylistStatus.CANCELLED_EXPANDING) && (expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistid);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BCAST_PLAYLIST_EXPANDED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast, as in the load branch.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(PARAM_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(loadedIntent);
                        // The save runs on this worker thread after the expanded broadcast, so its
                        // result always follows BCAST_PLAYLIST_EXPANDED.
                        if (save)
                            savePlaylist(playlist, filename);
                    }
                    else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistid);
                    }
                }
                else {
                    // With no current playlist, the error carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Writing SAVING first keeps onDestroy from cancelling the store; savePlaylist
                // sets it again or switches to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(PARAM_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled on the main thread because onHandleIntent would see the cancel only after the
        // current request finished.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (storage != null)
                storage.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // stopSelf() ends the service, and onDestroy then cancels any task still pending or
            // running.
            stopSelf();
        }
        // Every intent, cancel included, is still passed to the superclass; the cancel branch in
        // onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
