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
 * An IntentService that manages Playlists.
 * Helper methods are provided for getting the current Playlist and status
 * so other Activities/Fragments can access them.
 * The service will broadcast when it's finished loading, expanding or saving a Playlist.
 * It also broadcasts when an error occurs.
 */
public class Audio41423_PlaylistManager extends IntentService {
    /**
     * Mirrors the status last written by setStatus; the static helpers read the persisted copy
     * instead, since they have no instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so getPlaylist works without an instance; it is shared by every instance of this
     * class and outlives a stopped service while the process lives.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread, hence volatile. It
     * is only ever set to true, so it stays set for the life of this instance.
     */
    private volatile boolean cancelled;

    /**
     * Constructor.
     */
    public Audio41423_PlaylistManager() {
        super("Audio41423_PlaylistManager");
    }

    /**
     * Get the current playlist.
     * @return the current playlist
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Load a saved playlist.
     * @param filename file name of the saved info
     * @param maxAgeInMillis max allowable age of the playlist.
     *                       If 0 or negative a timestamp will NOT be checked
     * @return the loaded playlist, if any
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        Playlist playlist = null;

        storage = new PlaylistStore();
        
        if(storage != null) {
            try {
                // Taken before the load so the time spent reading the file does not count towards
                // the playlist's age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // A cancelled or failed load without an exception sets no status here, so the
                // caller's status remains and null is returned.
                if(!storage.isCancelled() && !storage.isFailed()) {
                    long age = now - storage.timestamp;
    
                    // Ages from 0 to maxAgeInMillis inclusive pass. With the 86400000 ms default,
                    // a file saved 25 hours ago has age 90000000 and is STALE. A timestamp after
                    // now gives a negative age, also STALE.
                    if(maxAgeInMillis <= 0 || (0 <= age && age <= maxAgeInMillis)) {
                        playlist = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch(FileNotFoundException e) {
                // This catch must stay before the IOException one, since FileNotFoundException is
                // a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }

    /**
     * The last playlist status
     * @param context the context from which this is being called from
     * @return the status
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must match the file name in setStatus; each manager class keeps its own file, so their
        // statuses never mix.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager"
                , Context.MODE_PRIVATE);

        if(sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a stored name that is no longer a
            // PlaylistStatus constant, so renaming a constant breaks saved values.
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS"
                    , PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Set the current playlist for this service.
     * This is not guaranteed to persist.
     * @param playlist the playlist to set
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save the playlist for this service.
     * Any errors will be broadcast.
     * @param playlist the playlist to save
     * @param filename the filename to use for the saved file
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips saving and goes straight to
        // ERROR_SAVING.
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(playlist);

            if(storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
    
                    Intent intent = new Intent();
                    intent.setAction(
                            "com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.PLAYLIST_SAVED");
    
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(
                            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
    
                    sendBroadcast(intent);
                    // Skips the error path, which is reached only on invalid input or an
                    // IOException from save.
                    return;
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set first because broadcastError reports the current status field.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Persists the service's status.
     * @param newStatus the status to set.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPrefs = getSharedPreferences(
                "com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager"
                , Context.MODE_PRIVATE);

        if(sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            if(editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so a getStatus call from another component right
                // after sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast an error.
     * @param filename filename of the playlist, if any.
     * @param playlistId ID of the playlist, if any.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.ERROR");

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the last status set, so callers set the error status before calling this.
        intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());

        if(filename != null) {
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
        }

        if(playlistId != null) {
            intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }

    /**
     * Check if the service is expanding a playlist.
     * @param context the context from which this is being called from
     * @return true if the service is expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check is the service is loading a playlist.
     * @param context the context from which this is being called from
     * @return true if the service is loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Check is the service is saving a playlist.
     * @param context the context from which this is being called from
     * @return true if the service is saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a running or pending load is marked
        // cancelled.
        if(status != PlaylistStatus.SAVING
                && storage != null
                && (storage.isRunning()
                || storage.isPending())) {
            storage.state = TaskState.CANCELLED;
        }

        if(expander != null
                && (expander.isRunning()
                || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called whenever a new Intent is given to this manager.
     * Handles "load", "expand", "save", and "cancel" actions.
     * @param intent the intent to handle
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on its worker thread, one intent at a time in arrival order.
        if(intent != null) {
            final String action = intent.getAction();

            if("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename =
                        intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");

                // Defaults to 86400000 ms, which is 24 hours; 0 or a negative value disables the
                // age check.
                final long maxAgeMillisec =
                        intent.getLongExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS"
                        , 86400000L);

                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisec);

                    // Check whether loading was cancelled meanwhile
                    if(cancelled
                            || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // Reported through the ERROR broadcast with CANCELLED_LOADING, even if a
                        // playlist was read.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                    else if(playlist != null) {

                        if(playlist != null) {
                            Intent bcIntent = new Intent();
                            bcIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so a receiver calling getPlaylist sees
                            // the new playlist.
                            currentPlaylist = playlist;
                            bcIntent.putExtra(
                                    "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(bcIntent);
                        }
                    } else {
                        // Reached for NOT_FOUND, STALE, ERROR_LOADING, or a quiet failure that
                        // left LOADING; the STATUS extra tells receivers which.
                        Intent bcIntent = new Intent();
                        bcIntent.setAction(
                                "com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        bcIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS"
                                , status.name());
                        bcIntent.putExtra(
                                "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(bcIntent);
                    }
                }
            } else if("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Snapshot so a concurrent setPlaylist cannot change the source halfway through.
                final Playlist oldPlaylist = currentPlaylist;

                if(oldPlaylist != null) {
                    Playlist list;

                    final String playlistId = oldPlaylist.getId();

                    // Resource identifiers used in expanding
                    final int filesResId =
                            intent.getIntExtra(
                                    "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);

                    // Each of the four IDs must name a string array resource; the default 0 is not
                    // a valid ID and getStringArray throws Resources.NotFoundException for it.
                    final int titlesResId =
                            intent.getIntExtra(
                                    "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);

                    final int descriptionsResId =
                            intent.getIntExtra(
                                    "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                    final int trackTypesResId =
                            intent.getIntExtra(
                                    "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID"
                                    , 0);

                    // FileName used for saving the new playlist, if any
                    final String filename =
                            intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");

                    // Saving happens only when SAVE_AFTER_EXPANDING is true and the filename is
                    // not empty.
                    final boolean saveAfter =
                            !"".equals(filename)
                                    && intent.getBooleanExtra(
                                            "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING"
                                            , false);

                    if(cancelled) {
                        list = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    } else if(oldPlaylist != null) {
                        list = null;
                        Resources resources = getResources();

                        if(resources != null) {
                            // Kept in a field so onStartCommand and onDestroy can cancel it from
                            // another thread.
                            expander = new PlaylistExpander(
                                    oldPlaylist.getId(), oldPlaylist.getTitle());

                            if(expander != null) {
                                String[] files =
                                        resources.getStringArray(filesResId);

                                String[] titles =
                                        resources.getStringArray(titlesResId);

                                String[] descriptions =
                                        resources.getStringArray(descriptionsResId);

                                String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);

                                // The result keeps the old ID and title from the constructor and
                                // copies the other metadata; only the tracks come from resources.
                                list = expander
                                        .setDescription(oldPlaylist.getDescription())
                                        .setAuthor(oldPlaylist.getAuthor())
                                        .setCreated(oldPlaylist.getCreated())
                                        .setImage(oldPlaylist.getImage())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    } else {
                        list = null;
                    }

                    // Checked first so a cancelled expansion is never published, even if build
                    // returned a list.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(list != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if(list != null) {
                            Intent bcIntent = new Intent();
                            bcIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers calling getPlaylist get
                            // the expanded list.
                            currentPlaylist = list;
                            bcIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID"
                                    , list.getId());

                            sendBroadcast(bcIntent);
                        }

                        // Runs after EXPANDED is broadcast; the save reports its own outcome with
                        // PLAYLIST_SAVED or ERROR.
                        if(saveAfter) {
                            savePlaylist(list, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist the error carries neither filename nor ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String filename =
                        intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");

                // Saves the static playlist as it is now; with none set, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called when the service receives a request.
     * @param intent the intent to handle
     * @param flags flags passed to the intent
     * @param startId ID of the starting service
     * @return allows the default behavior of passing this call to {@link #onHandleIntent}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while
        // another request is still being handled.
        if(intent != null) {
            final String action = intent.getAction();

            if("com.dalvitix.dev24.swahiliaudiobible.Audio41423.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if(storage != null) {
                    storage.state = TaskState.CANCELLED;
                }

                if(expander != null) {
                    expander.cancel();
                }

                // stopSelf without a start ID stops the service even if intents are still queued;
                // onDestroy then cancels again.
                stopSelf();
            }
        }

        // Also queues CANCEL, which onHandleIntent ignores.
        return super.onStartCommand(intent, flags, startId);
    }
}
