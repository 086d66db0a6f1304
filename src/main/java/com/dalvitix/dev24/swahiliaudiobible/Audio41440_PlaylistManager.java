/*
 * Runs as a queued background service with four actions. LOAD reads a saved playlist from internal
 * storage and checks its age. EXPAND rebuilds the current playlist with tracks from string-array
 * resources. SAVE writes the current playlist to a file, and CANCEL stops work under way. Each
 * step writes a PlaylistStatus to both the instance field and private SharedPreferences, so the
 * static readers can report progress to other components without holding the service. Results go
 * out as broadcasts in the default category, and a loaded or expanded playlist is kept in a static
 * field that callers share.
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

// Loads, expands and saves the current playlist in the background and reports the outcome through broadcasts
public class Audio41440_PlaylistManager extends IntentService {
    /**
     * Static, so the playlist outlives this service instance and callers can read or replace it
     * through the static accessors; LOAD and EXPAND overwrite it only on success.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the NOT_LOADED broadcast read
     * it, so it must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy touch it on the main thread while
     * onHandleIntent uses it on the worker thread; each load and each save replaces it.
     */
    private volatile PlaylistStore cache;
    /**
     * Stays assigned after an EXPAND finishes, so a later LOAD in the same instance also checks
     * whether it was cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and not reset afterwards, so later LOAD and EXPAND work in this
     * instance takes its cancelled branch when it reaches that check.
     */
    private volatile boolean cancelled;
    /**
     * Loads the playlist from internal storage (a file) if it exists and is not obsolete.
     * @param aFilename the playlist filename (a file in internal storage)
     * @param aRefreshIfOlderThanMillis the age (in milliseconds) past which the playlist will be considered obsolete.
     */
    private Playlist loadPlaylist(String aFilename, long aRefreshIfOlderThanMillis) {
        // Returns null unless the file loads, the store reports neither cancelled nor failed, and
        // the data is fresh. The status then says why: NOT_FOUND, ERROR_LOADING or STALE, or it
        // stays LOADING when the store is cancelled or failed without throwing.
        Playlist playlist = null;
        cache = new PlaylistStore();
        if(cache != null) {
            try {
                // The clock is read before the load, so the time spent reading does not count
                // toward the age.
                long now = System.currentTimeMillis();
                //check if we have it in a file and it's not obsolete
                cache.load(this, aFilename);
                if (!cache.isCancelled() && !cache.isFailed()) {
                    long age = now - cache.timestamp;
                    // With the default limit of 86400000 ms (24 hours), a file stamped 2 hours ago
                    // has age 7200000 and is FRESH. One stamped 25 hours ago is STALE. A stamp
                    // ahead of the clock gives a negative age and is STALE too. A limit of 0 or
                    // less skips the test, so any loaded file counts as fresh.
                    if (aRefreshIfOlderThanMillis > 0 && (age < 0 || age > aRefreshIfOlderThanMillis)) {
                        //if age is negative, consider the file obsolete
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = cache.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than as a load error; this catch
                // must stay ahead of the IOException catch because FileNotFoundException is a
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    public Audio41440_PlaylistManager() {
        super("Audio41440_PlaylistManager");
    }

    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when setStatus has not yet written this preferences file; Enum.valueOf
     * throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper some) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = some.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.Audio41440.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper some) {
        return readStatus(some) == PlaylistStatus.EXPANDING;
    }

    /**
     * Each call rereads the last committed status, so it turns false as soon as the work moves on
     * to a finished state such as FRESH or EXPANDED.
     */
    static boolean isLoadingOrExpanding(ContextWrapper some) {
        PlaylistStatus status = readStatus(some);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper some) {
        PlaylistStatus status = readStatus(some);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, null filename or empty filename skips the write and falls through to
        // ERROR_SAVING; the error broadcast carries FILENAME only when it is not null.
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the shared store, and because the status is already SAVING, onDestroy
            // leaves this store running.
            cache = new PlaylistStore(playlist);
            if (cache != null) {
                try {
                    cache.save(this, filename);
                    // The status is set before the broadcast, so receivers that call readStatus
                    // already see SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41440.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is updated first and commit writes synchronously, so the preferences hold the new
     * value before the caller sends any broadcast.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.Audio41440.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status as the reason, so callers set the failure status first; the
     * filename and playlist id extras are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41440.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) {
            broadcast.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null) {
            broadcast.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    /**
     * Cancels a store or expander that is still pending or running when the service stops, but
     * skips the store while the status is SAVING, so a save in progress is not interrupted.
     */
    @Override
    public void onDestroy(){
        if (status != PlaylistStatus.SAVING && cache != null && (cache.isPending() || cache.isRunning()))
            cache.state = TaskState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order, so a SAVE
     * queued after an EXPAND writes the playlist that the EXPAND produced.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dalvitix.dev24.swahiliaudiobible.Audio41440.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                // A missing max-age extra defaults to 86400000 ms, one day.
                long refreshIfOlderThanMillis = intent.getLongExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, refreshIfOlderThanMillis);
                    // Cancellation can come from the CANCEL flag, from the store, or from an
                    // expander left by an earlier EXPAND; any of them gives CANCELLED_LOADING even
                    // when a playlist was read.
                    if(!cancelled && !(cache != null && cache.isCancelled()) && !(expander != null && expander.isCancelled())) {
                        if (playlist != null) {
                            if(playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41440.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcast.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // Reached when the file was missing, stale or unreadable, or the store
                            // failed; the STATUS extra tells which, for example STALE or
                            // NOT_FOUND, or LOADING when the store failed without an exception.
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41440.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    //error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41440.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // The static field is read once, so the whole expansion works from one playlist
                // even if another thread replaces it meanwhile.
                Playlist sourcePlaylist = currentPlaylist;
                if(sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.getId();
                    // A missing resource id extra defaults to 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    int playlistFilesResId = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    int playlistTitlesResId = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int playlistDescrsResId = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int playlistTracksResId = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test when the save flag is true, and
                    // savePlaylist then reports ERROR_SAVING with no FILENAME extra.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // A cancel seen before building returns here, so no expander is created and
                    // only this one error broadcast goes out.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(playlistFilesResId);
                                String[] titles = resources.getStringArray(playlistTitlesResId);
                                String[] descrs = resources.getStringArray(playlistDescrsResId);
                                String[] tracks = resources.getStringArray(playlistTracksResId);
                                playlist = expander
                                        .setLanguage(sourcePlaylist.getLanguage())
                                        .setAuthor(sourcePlaylist.getAuthor())
                                        .setDescription(sourcePlaylist.getDescription())
                                        .setVersion(sourcePlaylist.getVersion())
                                        .addTracks(files, titles, descrs, tracks)
                                        .build();
                                //expander se deja instanciado para poder consultar si ha sido cancelado (cancelado = expander != null && expander.isCancelled()) y saber la razón de por que salió el método (más abajo)
                            }
                        }
                    }

                    // Checked before the result, so a cancel that reaches the expander during
                    // build is reported as cancelled even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41440.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so receivers
                            // that call getCurrentPlaylist get the expanded one.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // Saving comes after the EXPANDED broadcast, so the status moves on to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist exists to expand, so the error broadcast carries neither
                    // filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41440.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again on its normal path; with no current playlist it
                // goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME"));
            }  else if("com.dalvitix.dev24.swahiliaudiobible.Audio41440.PlaylistManager.action.CANCEL".equals(action)) {
                //cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while
     * onHandleIntent is still busy rather than after it; the volatile fields carry the flags
     * across threads.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            if ("com.dalvitix.dev24.swahiliaudiobible.Audio41440.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if(cache!=null) cache.state = TaskState.CANCELLED;
                if(expander!=null) expander.cancel();
                // stopSelf with no start id asks to stop the service whatever else is queued,
                // which leads to onDestroy.
                stopSelf();
            }
        }
        // The superclass still queues the CANCEL intent, and onHandleIntent takes no action for
        // it.
        return super.onStartCommand(intent,flags,startId);
    }

}
