/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the operation from the intent action. Each step records a PlaylistStatus in a field and
 * in a private shared preferences file, so the static helpers can report progress to other
 * components without a service instance. Results go out as broadcasts in the default category,
 * carrying the filename, playlist id or status name. The playlist that is loaded or expanded is
 * kept in a static field: expand reads it and replaces it, and save writes it out. A cancel intent
 * is acted on in onStartCommand on the main thread, which raises flags that the running worker
 * checks.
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
     * Manage all playlist operations in a background thread
     */

    public class Audio41448_PlaylistManager extends IntentService {
        // constants
        private static final String ACTION_LOAD = "com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.action.LOAD";
        /**
         * Together with ACTION_LOAD, these are the actions onHandleIntent dispatches on.
         * ACTION_CANCEL is acted on in onStartCommand and ignored once it reaches the worker.
         */
        private static final String ACTION_EXPAND = "com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.action.EXPAND";
        private static final String ACTION_SAVE = "com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.action.SAVE";
        private static final String ACTION_CANCEL = "com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.action.CANCEL";
        /**
         * Name of the private preferences file that stores the status under the STATUS key.
         * setStatus writes it and readStatus reads it.
         */
        private static final String PM_SHARED_PREFS = "com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager";
        private static final String EXTRA_PREFIX = "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.";
        private static final String SHARED_PREF_STATUS = "STATUS";
        /**
         * 1000*60*60*24 = 86,400,000, which fits in an int before widening to long. It applies
         * when a load intent carries no max-age extra.
         */
        private static final long DEFAULT_MAX_AGE_MILLISECS = 1000*60*60*24*1; // 1 day in milliseconds
        /**
         * Receivers filter on these actions. Error and not-loaded broadcasts carry the status name
         * under EXTRA_STATUS so the receiver can tell why.
         */
        public static final String BROADCAST_PREFIX = "com.dalvitix.dev24.swahiliaudiobible.Audio41448.PlaylistManager.broadcast.";
        public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
        public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
        public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
        public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
        public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
        public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
        public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
        /**
         * The four resource-id extras default to 0 when absent, and onHandleIntent passes them
         * straight to getStringArray.
         */
        private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
        private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
        private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
        private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
        private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
        private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
        /**
         * Ignored when the filename extra is the empty string, in which case no save follows the
         * expand.
         */
        private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
        // content of the current playlist
        private static Playlist currentPlaylist;
        // current status of the playlist manager
        private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // playlist store for loading and saving playlists
        private volatile PlaylistStore store;
        // object for expanding playlists
        private volatile PlaylistExpander expander;
        // flag for indicating that the background activity has been cancelled
        private volatile boolean cancelled;

        /**
         * The name passed to IntentService is used for its worker thread.
         */
        public Audio41448_PlaylistManager() { super("Audio41448_PlaylistManager"); }

        /**
         * Returns the current playlist
         *
         * @return Playlist
         */
        static Playlist getCurrentPlaylist() {
            // Null until a load or expand succeeds or setCurrentPlaylist is called.
            return currentPlaylist;
        }

        /**
         * Loads a playlist from the given file.
         * @param filename
         * @param maxAgeMillis
         * @return loaded playlist or null if unsuccessful
         */
        private Playlist loadPlaylist(String filename, long maxAgeMillis) {
            // The result stays null unless the store loads without being cancelled or failing and
            // its timestamp is recent enough. A null result is reported as not loaded, with the
            // reason taken from status.
            Playlist playlist = null;
            // Kept in the field rather than a local so onDestroy and onStartCommand can cancel a
            // load in progress.
            store = new PlaylistStore();
            if (store != null) {
                try {
                    // The time is taken before loading, so the age covers the time the store spent
                    // loading.
                    long now = System.currentTimeMillis();
                    store.load(this, filename);
                    // When the store is cancelled or failed, no status is set here, so status
                    // keeps whatever the caller set before, LOADING in onHandleIntent.
                    if (!(store.isCancelled() || store.isFailed())) {
                        long storeAge = now - store.timestamp;
                        // For example, with maxAge 86,400,000 and a timestamp two days back, the
                        // age is 172,800,000, which exceeds the limit, so the result is STALE and
                        // null. A negative age, from a timestamp in the future, is also stale. A
                        // maxAge of 0 or less turns the check off.
                        if (maxAgeMillis > 0 && (storeAge < 0 || storeAge > maxAgeMillis)) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            // load the playlist
                            playlist = store.toPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    }
                } catch (FileNotFoundException e) {
                    // This catch must come before the IOException one because
                    // FileNotFoundException is a subclass. The missing-file case then reports
                    // NOT_FOUND rather than ERROR_LOADING.
                    setStatus(PlaylistStatus.NOT_FOUND);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            return playlist;
        }

        /**
         * Attempts to read the playlist status from the shared preferences file.
         * @param context
         * @return playlist status
         */
        static PlaylistStatus readStatus(ContextWrapper context) {
            // Returns UNKNOWN when the key has never been written.
            PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(PM_SHARED_PREFS, Context.MODE_PRIVATE);
            if (sharedPreferences != null && sharedPreferences.contains(SHARED_PREF_STATUS)) {
                String strStatus = sharedPreferences.getString(SHARED_PREF_STATUS,
                                                        PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException for a string that is not a constant
                // name. setStatus only ever stores name().
                playlistStatus = PlaylistStatus.valueOf(strStatus);
            }
            return playlistStatus;
        }

        /**
         * Sets the current playlist.
         * @param playlist
         */
        static void setCurrentPlaylist(Playlist playlist) {
            Audio41448_PlaylistManager.currentPlaylist = playlist;
        }

        /**
         * Saves playlist to the given file
         * @param playlist
         * @param filename
         */
        private void savePlaylist(Playlist playlist, String filename) {
            // do a couple of quick validations before creating the store
            if (playlist == null || filename == null || "".equals(filename)) {
                // The filename may be null here. broadcastError then omits it, and the error
                // status is the only detail the receiver gets.
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            } else {
                setStatus(PlaylistStatus.SAVING);
                // Set before saving, while status is SAVING, so that onDestroy leaves this store
                // to finish rather than cancelling it.
                store = new PlaylistStore(playlist);
                if (store != null) {
                    try {
                        store.save(this, filename);
                        // no save error thrown, the playlist has been saved
                        setStatus(PlaylistStatus.SAVED);
                        // broadcast saved status
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_SAVED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(EXTRA_FILENAME, filename);
                        // Sent only after save returns without throwing, so receivers see SAVED
                        // only for a completed write.
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                    }
                }
            }
        }

        /**
         * Writes the specified status into the shared preferences file
         * @param status
         */
        private void setStatus(PlaylistStatus status) {
            // The field is updated first because broadcastError reads it, so callers must call
            // setStatus before broadcasting an error.
            this.status = status;
            SharedPreferences sharedPreferences =
                    getSharedPreferences(PM_SHARED_PREFS, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putString(SHARED_PREF_STATUS, status.name());
                    // commit writes synchronously, so the status is stored before the next step or
                    // broadcast, and a receiver calling readStatus sees the new value.
                    editor.commit();
                }
            }
        }

        /**
         * The broadcast carries the status field as it stands, plus the filename and id only when
         * they are non-null.
         */
        private void broadcastError(String filename, String id) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_ERROR);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_STATUS, status.name());
            if (filename != null) {
                intent.putExtra(EXTRA_FILENAME, filename);
            }
            if (id != null) {
                intent.putExtra(EXTRA_PLAYLIST_ID, id);
            }
            sendBroadcast(intent);

        }

        /**
         * Returns true if the Playlist Manager is expanding a playlist
         * @param context
         * @return true while expanding
         */
        static boolean isExpanding(ContextWrapper context) {
            // EXPANDING also counts as loading and as saving in the two helpers below.
            return readStatus(context) == PlaylistStatus.EXPANDING ? true : false;
        }


        /**
         * Returns true if the Playlist Manager is loading or expanding a playlist
         * @param context
         * @return true while loading or expanding
         */
        static boolean isLoading(ContextWrapper context) {
            PlaylistStatus playlistStatus = readStatus(context);
            // True for LOADING or EXPANDING; SAVING returns false.
            return playlistStatus == PlaylistStatus.LOADING ||
                    playlistStatus == PlaylistStatus.EXPANDING ? true : false;
        }

        /**
         * Returns true if the Playlist Manager is saving or expanding a playlist
         * @param context
         * @return true while saving or expanding
         */
        static boolean isSaving(ContextWrapper context) {
            PlaylistStatus playlistStatus = readStatus(context);
            // True for SAVING or EXPANDING; LOADING returns false.
            return playlistStatus == PlaylistStatus.SAVING ||
                    playlistStatus == PlaylistStatus.EXPANDING ? true : false;
        }


        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            // The store is cancelled only when the service is not saving, so a save under way can
            // complete. The expander is cancelled whenever it is pending or running.
            if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) { store.state = TaskState.CANCELLED; }
            if (expander != null && (expander.isPending() || expander.isRunning())) { expander.cancel(); }
            super.onDestroy();
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if (ACTION_LOAD.equals(action)) {
                    // LOADING is stored before the filename is checked, so an observer sees
                    // LOADING until the error replaces it.
                    setStatus(PlaylistStatus.LOADING);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // When the extra is missing, the one-day default applies, so a store older
                    // than a day comes back STALE.
                    final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                    if (filename == null || "".equals(filename)) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                        broadcastError(filename, null);
                    } else {
                        Playlist playlist = loadPlaylist(filename, maxAge);
                        // The cancelled flag and the store catch a cancel raised during this load.
                        // The expander check also counts an expander in this instance that was
                        // cancelled earlier.
                        if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        } else {
                            if (playlist != null) {
                                // broadcast the loaded playlist status
                                if (playlist != null) {
                                    Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The shared playlist is replaced only on a successful,
                                    // uncancelled load. A stale or missing file leaves the
                                    // previous one in place.
                                    currentPlaylist = playlist;
                                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                    sendBroadcast(broadcastIntent);
                                }
                            } else {
                                // playlist is null, could not load from file
                                // broadcast the results
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // At this point the status is STALE, NOT_FOUND or ERROR_LOADING,
                                // or still LOADING when the store was cancelled or failed without
                                // throwing.
                                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                    }
                } else if (ACTION_EXPAND.equals(action)) {
                    // Expanding builds a new playlist from the current playlist's fields and
                    // tracks, then appends tracks from four string-array resources.
                    Playlist playlist = null;
                    setStatus(PlaylistStatus.EXPANDING);
                    final Playlist currentPlaylist = getCurrentPlaylist();
                    if (currentPlaylist != null) {
                        final String id = currentPlaylist.getId();
                        // Callers must supply all four ids. 0 is not a valid resource id, and
                        // getStringArray throws Resources.NotFoundException for it, which nothing
                        // here catches.
                        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        final String filename = intent.getStringExtra(EXTRA_FILENAME);
                        // Reads the save extra only when the filename is not the empty string. For
                        // example, with filename "" and the extra set to true, the result is
                        // false. With a null filename the extra is read, and the save later fails
                        // validation with ERROR_SAVING.
                        final boolean saveAfterExpanding = !"".equals(filename)
                                ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                                : false;

                        // A cancel that arrives before expansion begins is broadcast here, and the
                        // CANCELLED_EXPANDING check below then skips a second broadcast.
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, currentPlaylist.getId());
                        } else if (currentPlaylist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // Assigned to the field so onStartCommand and onDestroy can cancel
                                // it while it builds.
                                expander =
                                        new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                                if (expander != null) {
                                    // The existing tracks are added before the resource tracks, so
                                    // they keep their place at the front of the expanded list.
                                    playlist = expander
                                            .setDescription(currentPlaylist.getDescription())
                                            .setCategory(currentPlaylist.getCategory())
                                            .setCreated(currentPlaylist.getCreated())
                                            .addTracks(currentPlaylist.getTracks())
                                            .addTracks(resources.getStringArray(filesResId),
                                                    resources.getStringArray(titlesResId),
                                                    resources.getStringArray(descriptionsResId),
                                                    resources.getStringArray(trackTypesResId))
                                            .build();
                                }
                            }
                        }
                        // The status equals CANCELLED_EXPANDING only when the early-cancel branch
                        // above ran.
                        if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                            // the cancellation was already broadcast above
                        } else if (expander != null && expander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, id);
                        } else if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the shared one before the
                                // broadcast goes out, so a receiver calling getCurrentPlaylist
                                // gets the new list.
                                Audio41448_PlaylistManager.currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // The save runs after the expanded broadcast, so the stored status
                            // moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                    } else {
                        // Without a current playlist there is nothing to expand, so the error
                        // carries neither a filename nor an id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
                } else if (ACTION_SAVE.equals(action)) {
                    setStatus(PlaylistStatus.SAVING);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saves the static playlist as it stands. If no load or expand has set it,
                    // savePlaylist reports ERROR_SAVING.
                    savePlaylist(currentPlaylist, filename);
                } else if (ACTION_CANCEL.equals(action)) {
                    // cancellation is handled in onStartCommand
                }
            }
        }

        /**
         * Runs on the main thread before the intent is queued, so a cancel takes effect while the
         * worker is still busy with an earlier intent.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (intent != null) {
                if (ACTION_CANCEL.equals(intent.getAction())) {
                    // Once set, the flag stays true for the life of this instance, so later load
                    // and expand intents it handles report as cancelled.
                    cancelled = true;
                    // The store state is set directly, whereas the expander is stopped through its
                    // cancel method.
                    if (store != null) { store.state = TaskState.CANCELLED; }
                    if (expander != null) { expander.cancel(); }
                    // stopSelf asks the service to stop, which leads to onDestroy and its own
                    // cancellation checks.
                    stopSelf();
                }
            }
            // The super call still queues the intent, including a cancel, which onHandleIntent
            // then ignores.
            return super.onStartCommand(intent, flags, startId);
        }

    }
