/*
 * Runs playlist work on a background worker: it loads a saved playlist from a file, expands the
 * current playlist with tracks taken from string-array resources, and saves it back to a file. The
 * intent's action picks the branch in onHandleIntent, and each outcome is reported by a broadcast
 * carrying the filename or playlist id. The working playlist lives in a static field shared by
 * every instance and by callers. Progress goes to private SharedPreferences through setStatus, so
 * other components can poll it with readStatus. Cancel requests are caught in onStartCommand on
 * the calling thread, which flags the running store or expander.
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
 * IntentService handles queued intents one at a time on a single worker thread, so load, expand
 * and save never overlap within one instance; onStartCommand runs on the main thread instead.
 */
public class Audio41424_PlaylistManager extends IntentService {
    // Table of intent.broadcast actions and extra data for this package
    public static final String ACTION_LOAD =            "com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =          "com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =            "com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =          "com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.action.CANCEL";

    public static final String BCAST_PLAYLIST_LOADED =          "com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BCAST_PLAYLIST_NOT_LOADED =      "com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BCAST_PLAYLIST_SAVED =           "com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BCAST_PLAYLIST_EXPANDED =        "com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BCAST_ERROR =                    "com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.ERROR";

    /**
     * Carries the PlaylistStatus name in error and not-loaded broadcasts.
     */
    public static final String EXTRA_STATUS = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS";

    /**
     * Serves both as an input extra and as an extra on load, save and error broadcasts, so
     * receivers can match replies to requests.
     */
    public static final String PARAM_FILENAME =                     "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME";
    public static final String PARAM_PLAYLIST_ID =                  "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Takes effect only with a non-empty filename; see the save test in the expand branch.
     */
    public static final String PARAM_SAVE_AFTER_EXPANDING =         "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * A value of zero or below turns off the age check in loadPlaylist.
     */
    public static final String PARAM_MAX_AGE_MILLISECS  = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This and the next three extras hold array resource IDs read in the expand branch, and each
     * array goes to the expander in this order.
     */
    public static final String PARAM_FILES_RES_ID =         "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID";
    public static final String PARAM_TITLES_RES_ID =        "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID";
    public static final String PARAM_DESCRIPTIONS_RES_ID =  "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String PARAM_TRACK_TYPES_RES_ID =   "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Name of the preferences file private to this class, which holds the single STATUS key.
     */
    private static final String PREF_NAME   = "com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager";
    private static final String STATUS      = "STATUS";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, so a saved playlist older than one day
     * counts as stale unless the caller passes another age.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Static, so it outlives each service instance and callers can read it through
     * getCurrentPlaylist; only a successful load or expand replaces it, and failures leave it as
     * it was.
     */
    private static Playlist currentPlaylist;

    /**
     * onStartCommand sets this on the main thread and the worker thread reads it, hence volatile;
     * nothing resets it, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status, mirrored to preferences by setStatus and read by
     * onDestroy and broadcastError.
     */
    private volatile PlaylistStatus status          = PlaylistStatus.UNKNOWN;
    /**
     * Each task field holds the most recent store or expander so that a cancel arriving on another
     * thread can reach it.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, so it works from any component without a reference to the
     * running service.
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
        // Falls back to UNKNOWN when no status was ever written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if ((pref != null) && pref.contains(STATUS)) {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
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

    public Audio41424_PlaylistManager() {
        super("Audio41424_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store is left running so a write is not cut off;
        // otherwise a pending or running store is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((storage != null) && (storage.isPending() || storage.isRunning()))
                storage.state = TaskState.CANCELLED;
        }
        // A pending or running expander is cancelled whatever the status.
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    private void savePlaylist(Playlist current, String filename) {
        // Bad input is reported at once as ERROR_SAVING, and the broadcast carries the filename
        // only if it is non-null.
        if ((current == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // A fresh store wraps the playlist and replaces any earlier one, so a later cancel reaches
        // this save.
        storage = new PlaylistStore(current);
        if (storage == null)
            return;

        try {
            // The success status is persisted before BCAST_PLAYLIST_SAVED goes out, so a receiver
            // that calls readStatus sees SAVED.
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
        // The store is published in the field before loading so onStartCommand can cancel it
        // mid-load.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // The clock is read before the load, so age is measured against when the request
                // began.
                long loadMs = System.currentTimeMillis();
                storage.load(this, filename);
                // If the store reports a cancel or failure without throwing, no status is set here
                // and the caller's LOADING stays in place.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    // Example: with the one-day limit, a file saved 90,000,000 ms before loadMs
                    // gives dt 90,000,000 > 86,400,000, so the status becomes STALE and null is
                    // returned; a timestamp later than loadMs gives a negative dt and is also
                    // stale.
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
                // Caught ahead of IOException because FileNotFoundException is its subclass; a
                // missing file becomes NOT_FOUND with no stack trace.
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
        // Reads the status field, so setStatus must run first for the broadcast to report the
        // right cause.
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
                // commit() writes synchronously, so the new status is stored before any broadcast
                // that follows.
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
                // LOADING is recorded before the extras are checked, so pollers see the work as
                // started.
                setStatus(stat);
                filename = intent.getStringExtra(PARAM_FILENAME);
                // A missing extra keeps the one-day default.
                max_age = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS, max_age);
                if ((filename != null) && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, max_age);
                    // Any cancel flag wins over the load result, even if a playlist was built; in
                    // this branch the expander can only be one left from an earlier expand.
                    if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        // The status extra tells receivers why nothing loaded: STALE, NOT_FOUND,
                        // or LOADING when the store failed without throwing.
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
                            // The static playlist is replaced before the broadcast so receivers
                            // calling getCurrentPlaylist get the new one; the status stays FRESH
                            // as set by loadPlaylist.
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
                // Expansion works on the playlist already in the static field, so a load must have
                // succeeded or setCurrentPlaylist been called first.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {

                    // The id is kept apart so error broadcasts can still name the playlist after
                    // the local variable is nulled.
                    String playlistid = playlist.getId();
                    // All four array IDs are required: an absent extra reads as 0, and
                    // getStringArray throws Resources.NotFoundException for it.
                    int fileids = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
                    int titleids = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
                    int descriptions = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
                    int tracktypes = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(PARAM_FILENAME);
                    // A null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean save = !"".equals(filename)
                            && intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before expansion started ends the request here with a
                    // single error broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is published in the field before building so a cancel
                            // from onStartCommand can stop it.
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

                    // A cancel during build is reported as CANCELLED_EXPANDING even if build
                    // returned a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistid);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BCAST_PLAYLIST_EXPANDED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // As in the load branch, the static playlist is replaced before the
                        // broadcast.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(PARAM_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(loadedIntent);
                        // Saving runs on this same worker thread after the expanded broadcast, so
                        // receivers get BCAST_PLAYLIST_EXPANDED before the save result.
                        if (save)
                            savePlaylist(playlist, filename);
                    }
                    else {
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
                // SAVING is written before savePlaylist runs so onDestroy leaves the store alone;
                // savePlaylist sets it again or replaces it with ERROR_SAVING.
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
        // Cancel is handled here on the main thread because onHandleIntent would only reach it
        // after the running request finished.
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
        // The superclass still receives every intent, including cancel ones, whose branch in
        // onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
