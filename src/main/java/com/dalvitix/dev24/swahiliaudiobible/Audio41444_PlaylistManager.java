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
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread and reports
 * results through broadcasts. The current playlist lives in a static field shared by the process,
 * and the last status is kept under "STATUS" in a preferences file named for this class.
 */
public class Audio41444_PlaylistManager extends IntentService {

    private static Playlist playlist;
    /**
     * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio41444_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio41444_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Returns null unless the stored playlist loads and is fresh. Age is measured from the time
     * taken before the load, and a negative age (stored timestamp ahead of the clock) counts as
     * stale. With a maximum age of 86400000 ms, a playlist stored 25 hours ago is STALE. A maximum
     * age of zero or less skips the freshness check. A cancelled or failed load leaves the status
     * unchanged.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        // Attempt to retrieve Playlist from persistent storage.
        Playlist pl = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                long current_time = System.currentTimeMillis();
                this.store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = current_time - store.timestamp;
                    // Only retrieve the loaded Playlist if present and fresh
                    // when given a maximum age.
                    if (max_age_millisecs <= 0 || (age >= 0
                            && age <= max_age_millisecs)) {
                        pl = store.toPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    } else {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fs) {
                // FileNotFoundException is a subclass of IOException, so it is caught first to
                // report NOT_FOUND instead of ERROR_LOADING.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Reads the status stored by setStatus, so any component can query it without a reference to
     * the service; UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException if the
     * stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sp.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setPlaylist(Playlist playlist) {
        Audio41444_PlaylistManager.playlist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast. On success the status becomes SAVED before PLAYLIST_SAVED is sent.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        this.store = new PlaylistStore(playlist);
        if (store != null) {
            try {
                store.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                Intent saved = new Intent();
                saved.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.PLAYLIST_SAVED");
                saved.addCategory(Intent.CATEGORY_DEFAULT);
                saved.putExtra(
                        "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                        filename);
                sendBroadcast(saved);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_SAVING);
                this.broadcastError(filename, null);
            }
        }
    }

    /**
     * Keeps the status in memory and in this class's preferences file. commit() writes
     * synchronously, so a broadcast sent after this call finds the new value through getStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = this.getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("STATUS", status.name());
                spe.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so callers set the error status first and
     * broadcast after.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent error = new Intent();
        error.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            error.putExtra(
                    "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                    filename);
        }
        if (playlist_id != null) {
            error.putExtra(
                    "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID",
                    playlist_id);
        }
        this.sendBroadcast(error);
    }

    static boolean isExpanding(ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * Based on the stored status, so this reports the last recorded state, not whether the service
     * is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A store that is saving is left running so a save in progress is not cut off; pending or
     * running loads and expansions are cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && store != null &&
                (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending()
                || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.action.LOAD".equals(action)) {

                this.setStatus(PlaylistStatus.LOADING);
                String filename =
                        intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 hours.
                long max_age_millisecs =
                        intent.getLongExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                } else {
                    Playlist loaded_playlist =
                            loadPlaylist(filename, max_age_millisecs);
                    // Checked after the load returns, so a cancel arriving during the load
                    // discards even a successfully loaded playlist.
                    if (cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                        return;
                    }
                    if (loaded_playlist != null) {
                        if (loaded_playlist != null) {
                            Intent loaded = new Intent();
                            loaded.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is set before the broadcast so receivers that call
                            // getPlaylist see the new playlist.
                            playlist = loaded_playlist;
                            loaded.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                            this.sendBroadcast(loaded);
                        }
                    } else {
                        Intent not_loaded = new Intent();
                        not_loaded.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        not_loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        not_loaded.putExtra(
                                "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
                        not_loaded.putExtra(
                                "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME",
                                filename);
                        this.sendBroadcast(not_loaded);
                    }
                }

            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.action.EXPAND".equals(action)) {

                this.setStatus(PlaylistStatus.EXPANDING);
                // Expansion works from a snapshot of the static playlist, so a setPlaylist call
                // during expansion does not change its source.
                Playlist pl = playlist;
                Playlist expanded = null;
                String pl_id = null;
                if (pl != null) {
                    pl_id = pl.getId();
                    // Each resource id is 0 when its extra is absent, and getStringArray cannot
                    // resolve 0, so callers pass all four arrays.
                    int audio_files_id =
                            intent.getIntExtra(
                                    "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_id =
                            intent.getIntExtra(
                                    "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_id =
                            intent.getIntExtra(
                                    "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_types_id =
                            intent.getIntExtra(
                                    "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename =
                            intent.getStringExtra(
                                    "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                    // Saving after expansion needs both the flag and a filename other than "".
                    boolean save_after_expanding =
                            (!"".equals(filename)) &&
                                    intent.getBooleanExtra(
                                            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, pl.getId());
                        return;
                    } else if (pl != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(pl.getId(),
                                    pl.getTitle());
                            if (expander != null) {
                                String[] audio_files =
                                        resources.getStringArray(audio_files_id);
                                String[] titles =
                                        resources.getStringArray(titles_id);
                                String[] descriptions =
                                        resources.getStringArray(
                                                descriptions_id);
                                String[] track_types =
                                        resources.getStringArray(
                                                track_types_id);

                                // Copies the existing description and tracks, then adds the tracks
                                // from the four resource arrays.
                                expanded =
                                        expander
                                                .setDescription(pl.getDescription())
                                                .addTracks(pl.getTracks())
                                                .addTracks(audio_files, titles,
                                                        descriptions,
                                                        track_types).build();
                            }
                        }
                    }
                    // A cancelled expansion returns here, before the static playlist is replaced.
                    if (expander != null && expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, pl_id);
                        return;
                    }
                    if (expanded != null) {
                        // EXPANDED is broadcast before the optional save, so SAVING and then SAVED
                        // or ERROR_SAVING can follow it.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent expanded_intent = new Intent();
                            expanded_intent
                                    .setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlist = expanded;
                            expanded_intent
                                    .putExtra(
                                            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID",
                                    expanded.getId());
                            this.sendBroadcast(expanded_intent);
                        }
                        if (save_after_expanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, pl_id);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, pl_id);
                }

            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.action.SAVE".equals(action)) {

                this.setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                // Saves whatever the static playlist holds when this request runs; a null playlist
                // ends in ERROR_SAVING.
                Playlist pl = playlist;
                savePlaylist(pl, filename);

            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.action.CANCEL".equals(action)) {
                return;
            }
        }
    }

    /**
     * CANCEL is handled here, on the main thread, because onHandleIntent runs queued intents one
     * at a time and a cancel would otherwise wait until the running load or expansion ended.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                this.stopSelf();
            }
        }
        // The CANCEL intent still goes to super and is queued, so onHandleIntent sees it later and
        // just returns.
        return super.onStartCommand(intent, flags, startId);
    }
}
