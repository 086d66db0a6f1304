/*
 * Serves playlist jobs on a background worker: LOAD reads a saved playlist from a file and rejects
 * it past a maximum age, EXPAND builds a full playlist from the current compact one and four
 * string-array resources, and SAVE writes the current playlist to a file. The jobs share a static
 * current playlist; LOAD and EXPAND write it, and EXPAND and SAVE read it. Every step stores its
 * status in a private preferences file, read back by the static query methods, and reports its
 * result by broadcast. CANCEL is handled in onStartCommand on the main thread by raising a flag
 * and cancelling whichever store or expander is active.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * onHandleIntent runs on the single worker thread of IntentService, while onStartCommand and
 * onDestroy run on the main thread, which is why the instance fields below are volatile.
 */
public class Audio41431_PlaylistManager extends IntentService {

    /**
     * Shared by all instances and kept across service restarts within one process.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Set only through updateStatus and copied as a name into the STATUS extra of the error and
     * not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Never reset to false, so after a CANCEL every later LOAD in this instance ends as cancelled
     * and every later EXPAND stops before building.
     */
    private volatile boolean cancelled = false;

    /**
     * The store of the latest load or save, exposed to the main thread so it can be marked
     * cancelled.
     */
    private volatile PlaylistStore store = null;
    /**
     * The expander of the latest EXPAND, reachable from the main thread for cancellation.
     */
    private volatile PlaylistExpander expander = null;

    public Audio41431_PlaylistManager() {
        // Names the worker thread on which onHandleIntent runs.
        super("Audio41431_PlaylistManager");
    }

    /**
     * Sets the playlist that later EXPAND and SAVE jobs use, without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio41431_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the playlist only when the load ends neither cancelled nor failed and is within
     * the age limit; in every other case it returns null. Cancelled or failed loads write no
     * status, leaving LOADING in place.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taken before reading, so the duration of the load itself is not counted in the
                // age.
                long now = System.currentTimeMillis();
                store.load(Audio41431_PlaylistManager.this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;
                    // The check applies only when max age is positive; a negative age, from a
                    // timestamp later than now, is also stale. Example: with the limit at 3600000
                    // ms, a file written 2 hours ago gives 7200000, which is more than 3600000, so
                    // the result is STALE and null.
                    if (0 < max_age_millisecs && (age < 0L || age > max_age_millisecs)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.toPlaylist(Audio41431_PlaylistManager.this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // Listed before the IOException handler because it is a subclass; a missing file
                // becomes NOT_FOUND, not ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Ends in SAVED plus PLAYLIST_SAVED, or in ERROR_SAVING plus an error broadcast. A null
     * playlist or a null or empty filename is rejected before any store exists.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy can see it; onDestroy does not cancel the store while
            // status is SAVING.
            store = new PlaylistStore(playlist);
            if (store == null) return;
            try {
                store.save(this, filename);
                // Committing the status before broadcasting means a receiver that calls readStatus
                // already finds SAVED.
                updateStatus(PlaylistStatus.SAVED);
                Intent broadcastSaved = new Intent();
                broadcastSaved.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41431.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastSaved.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastSaved.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastSaved);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Picks a branch by action string; a null intent or any other action is a no-op.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Playlist playlist = null;
            String id = null;
            if ("com.dalvitix.dev24.swahiliaudiobible.Audio41431.PlaylistManager.action.LOAD".equals(action)) {
                // Set before validating extras, so LOADING is visible for the whole job.
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                // Falls back to 86400000 ms when the extra is missing; 0 or below skips the age
                // check.
                long max_age_millisecs = intent.getLongExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, max_age_millisecs);
                    // Any cancel overrides the outcome, discarding even a loaded playlist. The
                    // expander check also catches an expander from an earlier EXPAND in this
                    // instance.
                    if (cancelled || store != null && store.isCancelled() || expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastLoaded = new Intent();
                            broadcastLoaded.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41431.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist changes only on success; failures keep the old
                            // one.
                            currentPlaylist = playlist;
                            broadcastLoaded.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastLoaded);
                        }
                    } else {
                        // Covers a null result without a cancel; STATUS names STALE, NOT_FOUND or
                        // ERROR_LOADING, or LOADING if the store reported failure.
                        Intent broadcastNotLoaded = new Intent();
                        broadcastNotLoaded.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41431.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastNotLoaded.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
                        broadcastNotLoaded.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastNotLoaded);
                    }
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41431.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Copied to a local once, so setCurrentPlaylist cannot change it mid-job.
                Playlist compact = currentPlaylist;
                if (compact == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Taken now so the later cancel and error broadcasts can still carry the
                    // playlist id when nothing is built.
                    id = compact.getId();
                    // All four ids must point at string array resources; the fallback 0 points at
                    // none.
                    int files_res_id = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_res_id = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_res_id = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_type_res_id = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                    // A null filename passes this check, so a save request without one ends in
                    // ERROR_SAVING from savePlaylist; only an empty filename disables saving.
                    boolean saveAfterExpanding = "".equals(filename) == false && intent.getBooleanExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Copied once so the later checks separate a cancel already reported here from
                    // one arriving during the build.
                    boolean cancelledBeforeExpanding = cancelled;
                    if (cancelledBeforeExpanding) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, compact.getId());
                    } else {
                        if (compact != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Published to the field before building, so a CANCEL on the main
                                // thread can reach this expander mid-build.
                                expander = new PlaylistExpander(compact.getId(), compact.getTitle());
                                if (expander != null) {
                                    String[] files = resources.getStringArray(files_res_id);
                                    String[] titles = resources.getStringArray(titles_res_id);
                                    String[] descriptions = resources.getStringArray(descriptions_res_id);
                                    String[] track_types = resources.getStringArray(track_type_res_id);
                                    playlist = expander
                                            .setDescription(compact.getDescription())
                                            .addTracks(files, titles, descriptions, track_types)
                                            .build();
                                }
                            }
                        }
                    }
                    // Reports a cancel that arrived during the build, using the id taken earlier.
                    // When the cancel came before the build, playlist is null and none of these
                    // branches fires, so only one cancel broadcast goes out.
                    if (!cancelledBeforeExpanding && expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastExpanded = new Intent();
                            broadcastExpanded.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41431.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // From here on, later SAVE jobs write the expanded playlist rather
                            // than the compact one.
                            currentPlaylist = playlist;
                            broadcastExpanded.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastExpanded);
                        }
                        // Follows the EXPANDED broadcast, so receivers learn of the expansion
                        // first; status then goes through SAVING to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelledBeforeExpanding) {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41431.PlaylistManager.action.SAVE".equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                // Uses the shared playlist as it stands; if none is set, savePlaylist reports
                // ERROR_SAVING.
                playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41431.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * commit is synchronous, so the status is persisted before any following broadcast and is
     * visible at once to readStatus.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPreferences = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.Audio41431.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * STATUS reflects whatever status was last set, so each caller updates it beforehand. FILENAME
     * and PLAYLIST_ID appear only when non-null, so receivers must allow for their absence.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent broadcastError = new Intent();
        broadcastError.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41431.PlaylistManager.broadcast.ERROR");
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastError.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastError.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlist_id != null) {
            broadcastError.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
        }
        sendBroadcast(broadcastError);
    }

    /**
     * Executes on the main thread before queuing, so a CANCEL interrupts the current job rather
     * than waiting behind it. The intent still goes to super, queuing it for onHandleIntent, which
     * does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.dalvitix.dev24.swahiliaudiobible.Audio41431.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Requests shutdown; onDestroy then cancels the store or expander if either is
                // still running or pending.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is spared while status is SAVING; a running or pending load store is
        // marked cancelled.
        if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * UNKNOWN until updateStatus first writes the key. The stored value survives the service, so
     * it shows the last recorded status, which may belong to a job that has already stopped.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.Audio41431.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * True only for LOADING or EXPANDING; every other stored status, and UNKNOWN, yields false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True only for SAVING or EXPANDING; an EXPAND that then saves passes through EXPANDED on the
     * way, and for that moment this returns false.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

}
