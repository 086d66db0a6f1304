/*
 * Handles playlist requests in order on the IntentService worker thread, with the Intent action
 * picking the work. LOAD reads a PlaylistStore from a file and, when its timestamp is recent
 * enough, publishes it as the process-wide current playlist. EXPAND rebuilds the current playlist
 * from four string-array resources and may save the result, while SAVE writes the current playlist
 * to a file. Progress is kept as a PlaylistStatus in private SharedPreferences, polled by other
 * components through readStatus and the is* helpers, and each result is reported by a broadcast
 * with filename, playlist id or status extras. CANCEL is acted on in onStartCommand, which marks
 * the active store or expander cancelled and stops the service.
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
public class Audio41433_PlaylistManager extends IntentService {
    // flag indicating if cancelled; volatile for thread visibility
    private volatile boolean cancelled;

    /**
     * Store used by the latest load or save, swapped on each; onStartCommand and onDestroy touch
     * it from outside the worker thread to cancel it.
     */
    private volatile PlaylistStore store;

    /**
     * Expander created by the latest EXPAND, held in a field so onStartCommand and onDestroy can
     * cancel it while build() is still running.
     */
    private volatile PlaylistExpander expander;

    /**
     * Static, so the published playlist survives this service instance and is visible to any
     * caller of getCurrentPlaylist; only a successful LOAD or EXPAND, or setCurrentPlaylist,
     * changes it.
     */
    private static Playlist currentPlaylist;

    /**
     * Last status written by setStatus, kept in memory for the STATUS broadcast extra and for
     * onDestroy's check that spares a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * The name given to super labels the worker thread.
     */
    public Audio41433_PlaylistManager() {
        super("Audio41433_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Yields a playlist only if the file loads without cancel or failure and passes the age test;
     * on any other outcome returns null, with status set to STALE, NOT_FOUND or ERROR_LOADING, or
     * unchanged when the store reports cancel or failure.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        store = new PlaylistStore();

        if (null == store) return playlist;

        try {
            // Read before the load so the age counts from the start of the request, not from the
            // end of a slow read.
            long startLoadTime = System.currentTimeMillis();

            store.load(this, filename);

            if (store.isCancelled() || store.isFailed()) {
                return playlist;
            }

            // Example: maxAgeMillisecs 86400000 and a store stamped 3600000 ms before
            // startLoadTime gives age 3600000, which is fresh; a stamp 90000000 ms earlier, or one
            // after startLoadTime (negative age), is stale. With maxAgeMillisecs zero or below the
            // test is skipped and any loaded file is fresh.
            long ageMillisecs = startLoadTime - store.timestamp;
            if (maxAgeMillisecs > 0
                    && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                // playlist is stale
                setStatus(PlaylistStatus.STALE);
            } else {
                // Only a fresh store becomes a Playlist, so a stale file returns null and leads to
                // PLAYLIST_NOT_LOADED with STATUS STALE.
                playlist = store.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        } catch (FileNotFoundException e) {
            // This catch precedes its parent IOException so a missing file gets NOT_FOUND rather
            // than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads the value setStatus persists under this preference file and key, so any component can
     * call it without a running service; returns UNKNOWN when no value exists. valueOf throws
     * IllegalArgumentException if the stored text matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper
                .getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (null != sharedPreferences && sharedPreferences.contains("STATUS")) {
            String statusName = sharedPreferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Installs a playlist directly, for instance before an EXPAND or SAVE request, which both work
     * from currentPlaylist.
     */
    static void setCurrentPlaylist(Playlist plist) {
        currentPlaylist = plist;
    };

    /**
     * Saves through a new PlaylistStore and broadcasts PLAYLIST_SAVED with the filename; a null
     * playlist, null or empty filename, or IOException instead gives ERROR_SAVING and an ERROR
     * broadcast.
     */
    private void savePlaylist(Playlist playlist,
                              String filename) {
        if (null == playlist
                || null == filename || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Setting SAVING before the store is swapped keeps onDestroy, which skips cancellation
        // during SAVING, from cancelling this write.
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistStore(playlist);
        if (null == store) return;

        try {
            store.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

    }

    /**
     * Sets the field and persists its name under STATUS; commit() is synchronous, so readStatus
     * calls made afterwards return the new value.
     */
    private void setStatus(PlaylistStatus _status) {
        status = _status;
        SharedPreferences sharedPreferences = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager", MODE_PRIVATE);
        if (null == sharedPreferences) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (null == editor) return;
        editor.putString("STATUS", status.name());
        editor.commit();
    }

    /**
     * The STATUS extra is always present; FILENAME and PLAYLIST_ID appear only when non-null, so
     * receivers must allow for their absence.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (null != filename)
            broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
        if (null != playlistId)
            broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus _status = readStatus(contextWrapper);
        return (_status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so polling either helper reports
     * an expand in progress.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus _status = readStatus(contextWrapper);
        return (_status == PlaylistStatus.LOADING
                || _status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus _status = readStatus(contextWrapper);
        return (_status == PlaylistStatus.SAVING
                || _status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // try to cancel loading or expanding, but not saving
        if (status != PlaylistStatus.SAVING
                && null != store
                && (store.isPending()
                || store.isRunning())) {
            // Setting the state field directly is what isCancelled later reports to loadPlaylist
            // and onHandleIntent.
            store.state = TaskState.CANCELLED;
        }
        if (null != expander && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Executes on the worker thread for each queued intent in turn; a null intent or unknown
     * action is ignored, and CANCEL arrives here only after onStartCommand has acted on it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == intent) return;

        final String action = intent.getAction();

        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
            // The allowed age defaults to 86400000 ms (24 hours) when the extra is missing; zero
            // or less disables the age test.
            long maxAgeMillisecs = intent.getLongExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L);
            if (null == filename || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

            // if this operation been cancelled in the meantime, return
            if ((cancelled || (null != store && store.isCancelled())
                    || (null != expander && expander.isCancelled()))) {
                // Reached when onStartCommand set cancelled or cancelled the store; cancelled
                // stays set for the life of this instance, and the loaded playlist is discarded.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (null != playlist) {
                if (null != playlist) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent
                            .setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set only past the cancel check, so a cancelled load leaves the current
                    // playlist untouched.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                }
            } else {
                Intent broadcastIntent = new Intent();
                broadcastIntent
                        .setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Gives receivers the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
                // store reported failure.
                broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
                broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
            }

        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Requires a playlist set earlier by LOAD or setCurrentPlaylist; its id, title and
            // metadata are carried into the expanded playlist.
            Playlist _playlist = currentPlaylist;

            if (null == _playlist) {

                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String playlistId = _playlist.getId();

            // 0 is the fallback and names no resource, so callers must pass all four array ids for
            // getStringArray below to find them.
            int filesResId = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filenameToSaveTo = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
            // True only when the flag is set and the filename is not empty; a null filename still
            // passes, and savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding =
                    !"".equals(filenameToSaveTo)
                    && intent.getBooleanExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            Playlist _expandedPlaylist = null;
            // No expander is built on this path; it reports the cancellation and returns.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, _playlist.getId());
                return;
            } else if (null != _playlist) {
                Resources resources = getResources();
                if (null != resources) {
                    // The expander takes the playlist's id and title, then its description,
                    // author, language, version and the four arrays, and build() returns the
                    // expanded playlist; null from build() is reported as ERROR_EXPANDING below.
                    expander = new PlaylistExpander(_playlist.getId(),
                            _playlist.getTitle());
                    if (null != expander) {
                        String[] fileResArray = resources.getStringArray(filesResId);
                        String[] titleResArray = resources.getStringArray(titlesResId);
                        String[] descriptionResArray
                                = resources.getStringArray(descriptionsResId);
                        String[] trackTypeResArray
                                = resources.getStringArray(trackTypesResId);
                        _expandedPlaylist = expander.setDescription(_playlist.getDescription())
                                .setAuthor(_playlist.getAuthor())
                                .setLanguage(_playlist.getLanguage())
                                .setVersion(_playlist.getVersion())
                                .addTracks(fileResArray, titleResArray,
                                        descriptionResArray, trackTypeResArray)
                                .build();
                    }
                }
            }

            // Detects a CANCEL that came in during build(), so a cancelled expand never replaces
            // currentPlaylist.
            if (null != expander && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (null == _expandedPlaylist) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else {
                setStatus(PlaylistStatus.EXPANDED);
            }

            if (null != _expandedPlaylist) {
                Intent broadcastIntent = new Intent();
                broadcastIntent
                        .setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Assigned before sending, so a receiver calling getCurrentPlaylist gets the
                // expanded playlist.
                currentPlaylist = _expandedPlaylist;
                broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID", _expandedPlaylist.getId());
                sendBroadcast(broadcastIntent);
            }

            if (saveAfterExpanding) {
                // Happens on the same worker thread after PLAYLIST_EXPANDED and sends a second
                // broadcast, PLAYLIST_SAVED or ERROR.
                savePlaylist(_expandedPlaylist, filenameToSaveTo);
            }

        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.action.SAVE".equals(action)) {
            // Writes whatever currentPlaylist holds at this moment; with no playlist or no
            // filename the result is ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
            savePlaylist(currentPlaylist, filename);
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.action.CANCEL".equals(action)) {
            // cancellation is handled in onStartCommand
        }

    }

    /**
     * Runs on the main thread before super queues the intent, so CANCEL can reach work already
     * running on the worker thread; the CANCEL intent is still queued and onHandleIntent does
     * nothing with it.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            // we just stop the service; the handler thread should check the
            // cancelled status and end nicely without changing the loaded
            // playlist
            final String action = intent.getAction();
            if ("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if (null != store) {
                    store.state = TaskState.CANCELLED;
                }

                if (null != expander) {
                    expander.cancel();
                }

                // stopSelf asks the system to destroy the service, and onDestroy then applies its
                // own cancellation checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
