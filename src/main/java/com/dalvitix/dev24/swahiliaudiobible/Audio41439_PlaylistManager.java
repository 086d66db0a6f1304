/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome by broadcast and by a PlaylistStatus stored in private
 * SharedPreferences. It behaves as Audio41438_PlaylistManager does, but under its own preference
 * file and action names. LOAD fills the static currentPlaylist from an age-checked PlaylistStore,
 * EXPAND adds resource tracks and may save, and SAVE writes it to a file. Cancel requests arrive
 * on the main thread and reach the worker through volatile fields.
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

public class Audio41439_PlaylistManager extends IntentService {
    /**
     * Set by EXPAND on the worker thread and read by onStartCommand and onDestroy on the main
     * thread; LOAD also checks whether the last expander was cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL request and never cleared in this class, so every later LOAD or EXPAND
     * handled by this instance reports a cancelled outcome.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it is shared across service instances and with callers of getCurrentPlaylist and
     * setCurrentPlaylist; LOAD and EXPAND replace it on success, while EXPAND and SAVE read it as
     * input.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status passed to setStatus; broadcasts copy it into their status
     * extra, and onDestroy uses it to spare a save in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore store;

    private static final String PREFS_NAME = "com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    /**
     * Action and broadcast names embed this class's number, unlike the extra keys, which are the
     * same strings in the other manager.
     */
    private static final String ACTION_LOAD =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.action.CANCEL";
    private static final String INTENT_ACTION_PLAYLIST_EXPANDED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String INTENT_ACTION_PLAYLIST_SAVED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String INTENT_ACTION_PLAYLIST_LOADED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String INTENT_ACTION_ERROR =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.ERROR";
    private static final String INTENT_ACTION_PLAYLIST_NOT_LOADED =
            "com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev24.swahiliaudiobible." +
            "PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev24.swahiliaudiobible." +
            "PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev24.swahiliaudiobible." +
            "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.dalvitix.dev24.swahiliaudiobible." +
            "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.dalvitix.dev24.swahiliaudiobible." +
            "PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev24.swahiliaudiobible" +
            ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev24.swahiliaudiobible" +
            ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.dalvitix.dev24.swahiliaudiobible." +
            "PlaylistManager.extra.STATUS";

    public Audio41439_PlaylistManager() {
        super("Audio41439_PlaylistManager");
    }

    /**
     * Returns UNKNOWN until a status is stored; because setStatus writes status.name(), valueOf
     * turns it back into the enum, and any other string would throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_KEY)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isLoading(ContextWrapper context) {
        // EXPANDING counts as loading here and as saving in isSaving, since EXPAND replaces the
        // playlist and may end in a save.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes through a fresh PlaylistStore held in the store field, so a CANCEL can reach it;
     * invalid input is rejected with ERROR_SAVING before any store is created.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            // Status is set before every broadcastError call because that method copies the status
            // field into its extra.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set again because EXPAND calls this directly while the status is EXPANDED;
        // onDestroy relies on SAVING to leave the store alone.
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistStore(playlist);
        if (store != null) {
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent i = new Intent();
                i.setAction(INTENT_ACTION_PLAYLIST_SAVED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(i);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Returns the playlist only when it loaded within maxAgeMillis of the start, else null with
     * the reason in the status; a cancelled or failed store leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // onHandleIntent then reports CANCELLED_LOADING, or for a failure sends NOT_LOADED
                // whose status extra still says LOADING.
                if (store.isCancelled() || store.isFailed()) {
                    return null;
                }
                // Example: with the default 86,400,000 ms, a timestamp 90,000,000 ms before now
                // yields STALE and a null result; a timestamp after now gives a negative age,
                // which is also STALE.
                long age = now - store.timestamp;
                // A non-positive max age disables the staleness check.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = store.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first to report
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread before the intent is queued for the worker, so CANCEL takes effect
     * while onHandleIntent may still be busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The worker reads these volatile fields at fixed points: before building in
                // EXPAND, and after a load or build returns.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A pending or running store is cancelled unless the status is SAVING, which lets a save
     * finish; a pending or running expander is cancelled regardless.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the age limit is one day, 24 × 60 × 60 × 1000 ms.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked first, so a playlist that did load is dropped if CANCEL
                // arrived meanwhile; a cancelled expander left from an earlier EXPAND also counts.
                if (cancelled || (store != null && store.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent i = new Intent();
                        i.setAction(INTENT_ACTION_PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assigned before sending because the broadcast carries only the filename,
                        // so receivers must fetch the playlist through getCurrentPlaylist.
                        currentPlaylist = playlist;
                        i.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(i);
                    }
                } else {
                    Intent i = new Intent();
                    i.setAction(INTENT_ACTION_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_STATUS, status.name());
                    i.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(i);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on a snapshot of currentPlaylist; when none is set, it ends in
                // ERROR_EXPANDING and an error with neither filename nor id.
                Playlist p = currentPlaylist;
                if (p != null) {
                    String id = p.getId();
                    Playlist playlist = null;
                    // All four array ids must be given: a missing extra reads as 0, which is never
                    // a valid resource id, so getStringArray would throw
                    // Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A missing filename is null and passes this test, so when the save flag is
                    // set, savePlaylist reports ERROR_SAVING after the EXPANDED broadcast.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        return;
                    } else if (p != null) {
                        Resources r = getResources();
                        if (r != null) {
                            // Stored in the field before building so a CANCEL on the main thread
                            // can reach it during addTracks and build.
                            expander = new PlaylistExpander(p.getId(), p.getTitle());
                            if (expander != null) {
                                String[] files = r.getStringArray(filesResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descriptions = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(trackTypesResId);
                                // The new playlist keeps the old id, title, description, image and
                                // author; the old tracks are passed before the resource arrays.
                                playlist = expander.setDescription(p.getDescription()).setImage(p.getImage())
                                        .setAuthor(p.getAuthor()).addTracks(p.getTracks()).
                                        addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(INTENT_ACTION_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(i);
                        }
                        // Saving moves the status on to SAVED or ERROR_SAVING, so EXPANDED does
                        // not stay persisted.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; when it holds nothing, savePlaylist
                // reports ERROR_SAVING, naming the filename if one was given.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = currentPlaylist;
                savePlaylist(p, intent.getStringExtra(EXTRA_FILENAME));
            }
        }
    }

    /**
     * Updates the field first so broadcastError sees the new value, then persists it with commit,
     * which writes before returning so readStatus elsewhere sees it at once.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name is always included, but the filename and playlist id only when non-null, so
     * receivers must test each extra for presence.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(INTENT_ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }
}
