/*
 * Runs playlist jobs on the IntentService worker thread: loading a stored playlist from a named
 * file, appending tracks from string-array resources to the current playlist, and saving it back,
 * with each outcome reported as a broadcast. Load, expand and save requests are handled one at a
 * time by onHandleIntent, while a cancel request is caught earlier in onStartCommand so it can
 * flag the task that is already running. The playlist produced by a load or expand is kept in a
 * static field, so an expand or save only has something to work on after a successful load or a
 * call to setCurrentPlaylist. Every status change goes both to a field and to SharedPreferences,
 * which lets the static helpers such as isBusy read it through any context.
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

public class Audio41436_PlaylistManager extends IntentService {
	
	/**
	 * Serves both as the SharedPreferences file holding the status and as the prefix of every
	 * action and broadcast name, so these names carry the Audio41436 segment.
	 */
	private static final String preferencesName = 
			"com.dalvitix.dev24.swahiliaudiobible.Audio41436.PlaylistManager";
	/**
	 * Extra keys are built from this prefix instead, so they do not contain the Audio41436
	 * segment.
	 */
	private static final String extrasPrefix = 
			"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager";
	protected static final String ACTION_LOAD = preferencesName + ".action.LOAD";
	protected static final String ACTION_EXPAND = preferencesName + ".action.EXPAND";
	protected static final String ACTION_SAVE = preferencesName + ".action.SAVE";
	protected static final String ACTION_CANCEL = preferencesName + ".action.CANCEL";
	
	protected static final String EXTRA_FILENAME = extrasPrefix + ".extra.FILENAME";
	
	protected static final String EXTRA_FILES_RES_ID = extrasPrefix + ".extra.FILES_RES_ID";
	protected static final String EXTRA_TITLES_RES_ID = extrasPrefix + ".extra.TITLES_RES_ID";
	protected static final String EXTRA_DESCRIPTIONS_RES_ID = 
			extrasPrefix + ".extra.DESCRIPTIONS_RES_ID";
	protected static final String EXTRA_TRACK_TYPES_RES_ID = 
			extrasPrefix + ".extra.TRACK_TYPES_RES_ID";
	protected static final String EXTRA_SAVE_AFTER_EXPANDING = 
			extrasPrefix + ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = 
			extrasPrefix + ".extra.MAX_AGE_MILLISECS";
	protected static final String EXTRA_PLAYLIST_ID = extrasPrefix + ".extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = extrasPrefix + ".extra.STATUS";
	
	protected static final String BROADCAST_PLAYLIST_LOADED = preferencesName + 
			".broadcast.PLAYLIST_LOADED";
	protected static final String BROADCAST_PLAYLIST_NOT_LOADED = preferencesName + 
			".broadcast.PLAYLIST_NOT_LOADED";
	protected static final String BROADCAST_PLAYLIST_EXPANDED = preferencesName + 
			".broadcast.PLAYLIST_EXPANDED";
	protected static final String BROADCAST_PLAYLIST_SAVED = preferencesName + 
			".broadcast.PLAYLIST_SAVED";
	protected static final String BROADCAST_ERROR = preferencesName + ".broadcast.ERROR";
	
	/**
	 * Used when a load intent has no max-age extra: 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	public static final long DEFAULT_MAX_AGE_MILISECS = 86400000L; // 24 hours
	
	/**
	 * Static, so the playlist outlives a single intent and service instance; it is written by a
	 * successful load or expand and read by expand and save.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, so volatile makes
	 * the write visible; nothing in this class sets it back to false.
	 */
	private volatile boolean cancelled;
	/**
	 * Last value passed to setStatus; error and not-loaded broadcasts report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept as fields so onStartCommand and onDestroy can reach a store or expander that is still
	 * working.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	
	public Audio41436_PlaylistManager() {
		super("Audio41436_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/* Must be called from worker thread */
	/*
	 * Side effects: 
	 * - creates a new PlaylistStore reference on this manager object (playlistStore).
	 * - sets the status of this manager to either FRESH, STALE, ERROR_LOADING, 
	 * OR	NOT_FOUND
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMiliSecs) {
		Playlist playlist = null;
		
		/*
		 * Stored playlist is considered fresh if it has been written to the local device less 
		 * than maxAgeMiliSecs ago
		 */
		playlistStore = new PlaylistStore();
		if (playlistStore == null) {
			return playlist;
		}
		
		try {
			// Time is taken before the read, so time spent loading does not add to the age.
			long now = System.currentTimeMillis();
			playlistStore.load(this, filename);
			// Returns null without touching the status, which stays LOADING; the caller then
			// checks for cancellation.
			if (playlistStore.isCancelled() || playlistStore.isFailed()) {
				return playlist;
			}
			
			// Example with the default limit: a file written 30 hours ago gives age 108,000,000 >
			// 86,400,000, so it is STALE and null is returned. A timestamp in the future (negative
			// age) also counts as stale, and a limit of 0 or less turns the check off.
			long age = (now - playlistStore.timestamp);
			if (maxAgeMiliSecs > 0 && (age < 0 || age > maxAgeMiliSecs)) {
				/* The playlist is present locally but it is too old */
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			// Only data that passed the age check is turned into a Playlist.
			playlist = playlistStore.toPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
		}
		  catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		  catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/*
	 * The returned PlaylistStatus is a description of the state of the PlaylistManager in 
	 * relation to the current load playlist if there is any.
	 * 
	 * PlaylistStatus.FRESH - The current playlist is fresh
	 * PlaylistStatus.STALE - The current playlist data is old
	 * PlaylistStatus.NOT_FOUND - No saved playlist was found
	 * PlaylistStatus.EXPANDED - Current playlist has undergone expansion
	 * PlaylistStatus.SAVED - Last saved action succeeded
	 * PlaylistStatus.SAVING - A task for saving playlist is in progress
	 * PlaylistStatus.ERROR_LOADING - There was an error loading the saved playlist
	 * PlaylistStatus.ERROR_EXPANDING - There was an error expanding the current loaded playlist
	 * PlaylistStatus.ERROR_SAVING - There was an error saving the playlist 
	 * PlaylistStatus.CANCELLED_LOADING
	 * PlaylistStatus.CANCELLED_EXPANDING
	 * PlaylistStatus.UNKNOWN - The status is not known. Probably because the manager has not 
	 * loaded yet or tasks haven't been queued.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Gives UNKNOWN until setStatus has written the key at least once.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences status_preferences = contextWrapper.getSharedPreferences(preferencesName, 
				Context.MODE_PRIVATE);
		if (status_preferences != null && status_preferences.contains("STATUS")) {
			// The stored text is an enum name written by setStatus, turned back into the constant
			// with valueOf.
			status = PlaylistStatus.valueOf(
					status_preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/* Must be called from worker thread */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast,
		// and no store is created.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// Recorded before writing, so isBusy reports true and onDestroy leaves this store to
		// finish.
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistStore(playlist);
		if (playlistStore == null) {
			return;
		}
		
		try {
			// A save that throws no IOException leads to SAVED and a broadcast carrying the
			// filename.
			playlistStore.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(broadcast);
			return;
		  } catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * LOADING does not count as busy; only SAVING and EXPANDING do.
	 */
	static boolean isBusy(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * The field is updated first, then the name is persisted; commit() writes synchronously, so a
	 * reader in another component sees the new status once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences status_preferences = getSharedPreferences(preferencesName, 
				Context.MODE_PRIVATE);
		if (status_preferences != null) {
			SharedPreferences.Editor editor = status_preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Carries the current status name so receivers can tell which step failed; filename and
	 * playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlist_id) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		sendBroadcast(broadcast);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A pending or running store is marked cancelled unless a save is under way, which lets
		// the save complete.
		if (status != PlaylistStatus.SAVING && playlistStore != null && 
				(playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && 
				(playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}
	
	/* Should never be called from interactive thread */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the extras are checked, so isLoading is true during
				// the whole request.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						DEFAULT_MAX_AGE_MILISECS);
				// A missing or empty filename fails at once with ERROR_LOADING.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAge);
				
				// Checked after the load, because a cancel may arrive on the main thread while it
				// runs; a cancelled expander left from an earlier expand in this instance also
				// stops the load.
				if (cancelled || 
						(playlistStore != null && playlistStore.isCancelled()) || 
						(playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// The broadcast carries the status left by loadPlaylist (STALE, NOT_FOUND,
				// ERROR_LOADING, or LOADING when the store failed) so receivers can choose what to
				// do next.
				if (playlist == null) {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
				}
				
				if (playlist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The shared playlist is replaced only on success; a failed load keeps the
					// previous one.
					currentPlaylist = playlist;
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
				}
			} 
			  else if (ACTION_EXPAND.equals(action)) {
				// Works on whatever playlist a prior load or setCurrentPlaylist left in the static
				// field.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlist_id = playlist.getId();
				// Resource ids default to 0 when the extra is absent.
				final int files_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titles_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptions_id  = 
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int track_types_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean save_after_expanding = false;
				// The save flag is ignored for an empty filename; a null filename still reads it,
				// and savePlaylist then reports ERROR_SAVING.
				if (!"".equals(filename)) {
					save_after_expanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					playlist = null;
					return;
				}
				
				if (playlist != null) {
					final Resources resources = getResources();
					if (resources != null) {
						playlistExpander = 
								new PlaylistExpander(playlist.getId(), playlist.getTitle());
						if (playlistExpander != null) {
							final String[] files = resources.getStringArray(files_id);
							final String[] titles = resources.getStringArray(titles_id);
							final String[] descriptions = resources.getStringArray(descriptions_id);
							final String[] track_types = resources.getStringArray(track_types_id);
							// The expander is seeded with the current id, title, description,
							// language, version and tracks, and the tracks from the four resource
							// arrays are appended after the existing ones.
							playlist = playlistExpander.setDescription(playlist.getDescription())
									.setLanguage(playlist.getLanguage())
									.addTracks(playlist.getTracks())
									.setVersion(playlist.getVersion())
									.addTracks(files, titles, descriptions, track_types)
									.build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				}
				
				// Checked after build because cancel can be called while the expander is working.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					// If this expander was cancelled during expansion, then quit
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist_id);
					return;
				}
				
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist_id);
				}
				  else {
					// On success the shared playlist is replaced and receivers get its id.
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(broadcast);
					}
					
					// Saving runs within the same intent, so the status moves from EXPANDED to
					// SAVING and then to SAVED or ERROR_SAVING.
					if (save_after_expanding) {
						savePlaylist(playlist, filename);
					}
				}
			} 
			  else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is currently held; savePlaylist handles a null playlist
				// or filename.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} 
			  else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches a task that is
		// still running instead of waiting behind it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Set all promises to CANCELLED state
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			
			// The intent is still handed to super below after stopSelf.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
