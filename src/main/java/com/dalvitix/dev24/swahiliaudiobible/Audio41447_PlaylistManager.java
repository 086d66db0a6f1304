/*
 * Runs playlist load, expand and save jobs as an IntentService: LOAD, EXPAND and SAVE intents are
 * handled one at a time on the worker thread in onHandleIntent, while CANCEL is caught earlier in
 * onStartCommand so it can flag work already running. The in-memory playlist sits in a static
 * field, so EXPAND and SAVE work on whatever a successful LOAD, an earlier EXPAND or setPlaylist
 * last stored there. Progress is kept both in a field and in private SharedPreferences through
 * setStatus, which lets the static query methods report it to other components without a service
 * instance. Results go out as broadcasts with the default category: a success action per job,
 * PLAYLIST_NOT_LOADED for a load that yields nothing, and ERROR carrying the current status name.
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

public class Audio41447_PlaylistManager extends IntentService {

    /**
     * Last status set on this instance, kept equal to the persisted copy by setStatus.
     * broadcastError and the PLAYLIST_NOT_LOADED broadcast read it, so the matching setStatus must
     * run first. Volatile because onDestroy reads it on the main thread while onHandleIntent
     * writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the playlist outlives any one service instance while the process lives and is
     * shared by getPlaylist, setPlaylist and every job.
     */
    private static Playlist currentPlaylist;
    /**
     * Store of the current load or save, replaced by each loadPlaylist and savePlaylist call and
     * kept here so the main thread can mark it cancelled through its state field.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Expander of the current EXPAND job, kept here so onStartCommand and onDestroy can cancel it
     * while it builds.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent on the main thread and never cleared on this instance, so later LOAD
     * and EXPAND jobs on the same instance also end as cancelled.
     */
    private volatile boolean cancelled;


    ///////////////////////////
    // Static methods        //
    ///////////////////////////

    static Playlist getPlaylist() {
        // Null until a load or expand succeeds or setPlaylist stores a value.
        return currentPlaylist;
    }

    /**
     * Reads the status persisted by setStatus, so any component with a ContextWrapper can query it
     * without binding to the service. Returns UNKNOWN when nothing has been stored yet; a stored
     * string that is not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains("STATUS"))) {
            String playlistStatusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(playlistStatusString);
        }
        return playlistStatus;
    }

    /**
     * Lets callers seed the playlist for a following EXPAND or SAVE intent, both of which read
     * this field rather than an extra.
     */
    static void setPlaylist(Playlist _playlist) {
        Audio41447_PlaylistManager.currentPlaylist = _playlist;
    }

    static boolean isExpanding(ContextWrapper _contextWrapper) {
        boolean isExpanding = (getStatus(_contextWrapper) == PlaylistStatus.EXPANDING);
        return isExpanding;
    }

    /**
     * These checks see only the persisted status, so a job that ended in an error, a cancellation
     * or a final state such as SAVED no longer counts as busy.
     */
    static boolean isLoadingOrExpanding(ContextWrapper _contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(_contextWrapper);
        boolean isLoadingOrExpanding = ((playlistStatus == PlaylistStatus.LOADING)||(playlistStatus == PlaylistStatus.EXPANDING));
        return isLoadingOrExpanding;
    }

    static boolean isSavingOrExpanding(ContextWrapper _contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(_contextWrapper);
        boolean isSavingOrExpanding = ((playlistStatus == PlaylistStatus.SAVING)||(playlistStatus == PlaylistStatus.EXPANDING));
        return isSavingOrExpanding;
    }


    ///////////////////////////////////////
    // Constructor, onCreate, onDestroy  //
    ///////////////////////////////////////

    public Audio41447_PlaylistManager() {
        super("Audio41447_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The store is flagged only when the last status is not SAVING, so a save in progress is
        // left alone while a pending or running load is stopped.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null) && ((playlistStore.isPending()||(playlistStore.isRunning())))) {
            playlistStore.state = TaskState.CANCELLED;
        }
        // An expander that is pending or running is cancelled regardless of status.
        if ((expander != null) && ((expander.isPending()||(expander.isRunning())))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while
     * onHandleIntent is still busy with an earlier job; left in the queue it would run only after
     * that job. Other actions go straight to super, which queues them.
     */
    @Override
    public int onStartCommand(Intent _intent, int _flags, int _startId) {
        if (_intent != null) {
            String action = _intent.getAction();
            if ("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which again cancels whatever is still pending or
                // running.
                stopSelf(); // Stop gracefully
            }
        }
        // The CANCEL intent is queued too, and onHandleIntent does nothing with it.
        return super.onStartCommand(_intent, _flags, _startId);
    }


    ////////////////////
    // Main methods   //
    ////////////////////

    @Override
    protected void onHandleIntent(Intent _intent) {
        // Each intent arrives here on the single worker thread, in arrival order, after earlier
        // ones have finished.
        if (_intent != null) {
            final String action = _intent.getAction();
            if ("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.action.LOAD".equals(action)) {
                // Persisted before any work so isLoadingOrExpanding reports true while the file is
                // read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = _intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                // Default maximum age is 86400000 ms, which is 24 hours; a value of 0 or less
                // turns off the age check in loadPlaylist.
                final long maxAgeMillis = _intent.getLongExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A null or empty name skips loading and ends in ERROR_LOADING with no filename
                // extra when the name is null.
                if ((filename != null) && (!"".equals(filename))) {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation wins over a result: even a playlist that loaded fully is
                    // dropped when a CANCEL arrived during the load.
                    if ((cancelled)||
                            ((playlistStore != null) && (playlistStore.isCancelled()))||
                            ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            final Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced only on success, so a stale, missing
                            // or failed load keeps the previous one.
                            currentPlaylist = loadedPlaylist;
                            playlistLoadedIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        // Sent when the load was not cancelled but produced nothing; the status
                        // extra tells why: STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist, or
                        // still LOADING when the store reported failure without throwing.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works from the static playlist, so a LOAD or setPlaylist must come first;
                // without one the job ends in ERROR_EXPANDING with neither filename nor id.
                Playlist inputPlaylist = currentPlaylist;
                if (inputPlaylist != null) {
                    boolean saveAfterExpanding = false;
                    String filename = "";
                    final String inputPlaylistId = inputPlaylist.getId();
                    // Each resource id defaults to 0 when its extra is missing, and
                    // Resources.getStringArray throws Resources.NotFoundException for an id it
                    // cannot resolve, so all four extras are needed.
                    final int filesResId = _intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = _intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = _intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = _intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    Playlist expandedPlaylist = null;
                    filename = _intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                    // A null name also passes this test and reads the save flag; savePlaylist then
                    // rejects the null name with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = _intent.getBooleanExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // A CANCEL seen before building is reported here, and the later check on
                    // CANCELLED_EXPANDING keeps it from being reported twice.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, inputPlaylist.getId());
                    } else if (inputPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder starts from the source id and title, copies description
                            // and creation time, keeps the existing tracks first and appends the
                            // tracks read from the four resource arrays.
                            expander = new PlaylistExpander(inputPlaylist.getId(), inputPlaylist.getTitle());
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] tracktypes = resources.getStringArray(trackTypesResId);
                                expandedPlaylist = expander.setDescription(inputPlaylist.getDescription()).setCreated(inputPlaylist.getCreated()).addTracks(inputPlaylist.getTracks())
                                        .addTracks(files, titles, descriptions, tracktypes).build();
                            }
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported before expanding.
                    } else if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, inputPlaylistId);
                    } else if (expandedPlaylist != null) {
                        // Status becomes EXPANDED before the broadcast and, when saving follows,
                        // moves on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            playlistExpandedIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        if (saveAfterExpanding) {
                            // Uses the same filename extra; savePlaylist sends its own
                            // PLAYLIST_SAVED or ERROR broadcast after the PLAYLIST_EXPANDED one.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Reached when nothing was built without any cancellation, for example
                        // when getResources returned null or build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, inputPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE ignores the cancelled flag and writes whatever the static playlist holds at
                // this moment.
                final Playlist playlistToSave = currentPlaylist;
                final String filename = _intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
                savePlaylist(playlistToSave, filename);
            } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }


    //////////////////
    // Subroutines  //
    //////////////////

    private Playlist loadPlaylist(String _filename, long _maxAgeMillis) {
        // Returns a playlist only when the file loaded and is fresh; every other outcome returns
        // null and leaves the reason in status. This local shadows the static field, so loading
        // never changes the shared playlist directly.
        Playlist currentPlaylist = null;
        // A new store per load, kept in the field so onStartCommand and onDestroy can cancel it
        // mid-read.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The clock is read before the load, so time spent reading does not add to the
                // age.
                final long timestampNow = System.currentTimeMillis();
                playlistStore.load(this, _filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    final long timestampPlaylistLoaded = playlistStore.timestamp;
                    final long playlistAgeMillis = timestampNow - timestampPlaylistLoaded;
                    // With the default 86400000 ms, a timestamp 90000000 ms before now gives an
                    // age above the limit and STALE; a timestamp later than now gives a negative
                    // age and is stale too. Stale data is never converted, so null is returned.
                    if ((_maxAgeMillis > 0) && ((playlistAgeMillis < 0) || (playlistAgeMillis > _maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        currentPlaylist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fileNotFoundException) {
                // This catch must stay before the IOException one because FileNotFoundException is
                // a subclass; a missing file gets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iOException) {
                iOException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return currentPlaylist;
    }

    private void savePlaylist(Playlist _playlist, String _filename) {
        // A null playlist, null name or empty name ends in ERROR_SAVING with an ERROR broadcast
        // that carries the name only when it is not null.
        if ((_playlist == null) || (_filename == null) || ("".equals(_filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(_filename, null);
        } else {
            // Set again because the EXPAND path arrives here with status EXPANDED, and onDestroy
            // spares the store only while the status is SAVING.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(_playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, _filename);
                    // Reached only when save returns without throwing.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", _filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(_filename, null);
                }
            }
        }
    }

    private void setStatus(PlaylistStatus _playlistStatus) {
        // Field and preference are updated together; commit writes synchronously, so a getStatus
        // call made right after this returns sees the new value.
        status = _playlistStatus;
        SharedPreferences prefs = Audio41447_PlaylistManager.this.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                String playlistStatus = _playlistStatus.name();
                prefsEditor.putString("STATUS", playlistStatus);
                prefsEditor.commit();
            }
        }
    }

    private void broadcastError(String _filename, String _playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so callers set it first. Filename and playlist id are
        // added only when not null: load and save errors carry the filename, expand errors the
        // playlist id.
        broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (_filename != null) {
            broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", _filename);
        }
        if (_playlistId != null) {
            broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID", _playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

}
