/*
 * Runs playlist jobs on a background worker: a LOAD intent reads a saved playlist from a file and
 * rejects it when it is older than a maximum age, an EXPAND intent rebuilds the current playlist
 * from four string-array resources, and a SAVE intent writes the current playlist to a file. The
 * static current playlist is the handoff between jobs: LOAD and EXPAND replace it, and EXPAND and
 * SAVE read it, so those two need a playlist loaded or set first. Each step records its status in
 * a private preferences file, which the static helpers read back, and announces its outcome by
 * broadcast. A CANCEL intent is acted on in onStartCommand, ahead of the job queue, by raising a
 * flag and cancelling the live store or expander.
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
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, while
 * onStartCommand and onDestroy run on the main thread, so the fields below are volatile because
 * both threads read and write them.
 */
public class Audio41430_PlaylistManager extends IntentService {

    /**
     * Static, so every instance shares it and it outlives a destroyed service within the same
     * process.
     */
    private static Playlist currentPlaylist = null;

    /**
     * The status last passed to updateStatus; the error and not-loaded broadcasts copy its name
     * into their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true, so once a CANCEL arrives every later LOAD in this instance reports
     * cancelled and every later EXPAND stops before building.
     */
    private volatile boolean cancelled = false;

    /**
     * Held in a field so the main thread can mark the running load or save cancelled.
     */
    private volatile PlaylistStore store = null;
    /**
     * The expander of the latest EXPAND, kept so onStartCommand and onDestroy can cancel it
     * mid-build.
     */
    private volatile PlaylistExpander expander = null;

    public Audio41430_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Audio41430_PlaylistManager");
    }

    /**
     * Lets other code seed the playlist that EXPAND and SAVE act on without going through LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio41430_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only if the load is neither cancelled nor failed and passes the age
     * check; otherwise it returns null and leaves the reason in status. A cancelled or failed load
     * sets no status, so status stays LOADING in that case.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before the load, so time spent reading the file does not count
                // toward the age.
                long now = System.currentTimeMillis();
                store.load(Audio41430_PlaylistManager.this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;
                    // A max age of zero or less turns the check off; otherwise a timestamp in the
                    // future, giving a negative age, also counts as stale. Example: with the
                    // default 86400000 ms, a file stamped 25 hours ago has an age of 90000000 ms,
                    // which exceeds the limit, so the result is STALE and null.
                    if (0 < max_age_millisecs && (age < 0L || age > max_age_millisecs)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.toPlaylist(Audio41430_PlaylistManager.this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException and is caught first, so a
                // missing file reports NOT_FOUND instead of a loading error.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Ends either in SAVED with a PLAYLIST_SAVED broadcast or in ERROR_SAVING with an error
     * broadcast. A null playlist or a null or empty filename fails at once, without creating a
     * store.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            // Replacing the field lets onDestroy see this store; it leaves it running while status
            // is SAVING.
            store = new PlaylistStore(playlist);
            if (store == null) return;
            try {
                store.save(this, filename);
                // Status is committed before the broadcast, so a receiver calling readStatus
                // already sees SAVED.
                updateStatus(PlaylistStatus.SAVED);
                Intent broadcastSaved = new Intent();
                broadcastSaved.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Dispatches on the action string; a null intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Playlist playlist = null;
            String id = null;
            if ("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.action.LOAD".equals(action)) {
                // Recorded before the extras are checked, so readers see LOADING for the whole
                // job.
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                // The default max age is 86400000 ms; a value of 0 or less disables the age check
                // in loadPlaylist.
                long max_age_millisecs = intent.getLongExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, max_age_millisecs);
                    // Cancellation takes priority, so even a playlist that did load is dropped
                    // once the flag is set. The expander test also covers an expander left over
                    // from an earlier EXPAND in this instance.
                    if (cancelled || store != null && store.isCancelled() || expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastLoaded = new Intent();
                            broadcastLoaded.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful load replaces the shared playlist; every failure
                            // leaves the previous one in place.
                            currentPlaylist = playlist;
                            broadcastLoaded.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastLoaded);
                        }
                    } else {
                        // Reached when loadPlaylist returned null without a cancel. STATUS then
                        // names the reason, STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
                        // when the store reported failure.
                        Intent broadcastNotLoaded = new Intent();
                        broadcastNotLoaded.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastNotLoaded.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
                        broadcastNotLoaded.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastNotLoaded);
                    }
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so a concurrent setCurrentPlaylist cannot swap it during
                // the job.
                Playlist compact = currentPlaylist;
                if (compact == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Captured early, so the cancel and error broadcasts below can name the
                    // playlist even when nothing is built.
                    id = compact.getId();
                    // Each of the four ids must name a string array resource; 0, the default when
                    // an extra is absent, names none.
                    int files_res_id = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_res_id = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_res_id = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_type_res_id = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, so SAVE_AFTER_EXPANDING without a filename
                    // ends in ERROR_SAVING from savePlaylist; only an empty string turns the save
                    // off.
                    boolean saveAfterExpanding = "".equals(filename) == false && intent.getBooleanExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A snapshot of the flag, so the checks after the build can tell a cancel
                    // already reported here from one that arrived during the build.
                    boolean cancelledBeforeExpanding = cancelled;
                    if (cancelledBeforeExpanding) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, compact.getId());
                    } else {
                        if (compact != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Assigned to the field before the build, so a CANCEL on the main
                                // thread can reach this expander while it works.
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
                    // A cancel during the build is reported with the id captured earlier. After a
                    // cancel before the build, playlist stays null, so none of the branches below
                    // fires and the cancel is broadcast only once.
                    if (!cancelledBeforeExpanding && expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastExpanded = new Intent();
                            broadcastExpanded.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the compact one, so a later SAVE
                            // writes the expanded form.
                            currentPlaylist = playlist;
                            broadcastExpanded.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastExpanded);
                        }
                        // Runs after the EXPANDED broadcast, so receivers hear of the expansion
                        // before the save result; status then moves to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelledBeforeExpanding) {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.action.SAVE".equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                // Saves whatever the shared playlist holds; with none set, savePlaylist reports
                // ERROR_SAVING.
                playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * commit writes synchronously, so the new status is stored before any broadcast that follows
     * and readStatus sees it right away.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPreferences = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * STATUS carries the status at the moment of the call, so callers update the status first.
     * FILENAME and PLAYLIST_ID are added only when non-null, so receivers must treat both as
     * optional.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent broadcastError = new Intent();
        broadcastError.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.ERROR");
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
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while a job is
     * still running; queued to onHandleIntent, it would only be seen after that job ended. The
     * CANCEL intent is still passed to super and reaches onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop; onDestroy then cancels any store or expander that is
                // still running or pending.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A store is not cancelled while status is SAVING, so a save under way is left running; a
        // running or pending load store is marked cancelled.
        if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns UNKNOWN until the first updateStatus writes the key. The value persists after the
     * service stops, so it reports the last status recorded, not necessarily a job that is still
     * running.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager", MODE_PRIVATE);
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
     * Only LOADING and EXPANDING count; any other recorded status, UNKNOWN included, gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Only SAVING and EXPANDING count. During an EXPAND with save-after-expanding, status passes
     * from EXPANDING through EXPANDED to SAVING, so this returns false in between.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

}
