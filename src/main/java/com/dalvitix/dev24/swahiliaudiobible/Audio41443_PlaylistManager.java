/*
 * Handles playlist jobs as an IntentService: LOAD, EXPAND and SAVE intents are processed one at a
 * time on the worker thread, and each outcome is announced with a broadcast. LOAD reads a
 * PlaylistStore from a named file and keeps it only when it is within a maximum age, EXPAND builds
 * a larger playlist from the current tracks plus string-array resources, and SAVE writes the
 * current playlist through a fresh PlaylistStore. The static currentPlaylist links the jobs, so
 * EXPAND and SAVE depend on an earlier LOAD or setCurrentPlaylist. Status changes are copied to
 * private shared preferences that readStatus and its helpers query, and CANCEL is handled in
 * onStartCommand so it can interrupt a running job.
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

public class Audio41443_PlaylistManager extends IntentService {

	/**
	 * Preferences file name, status key and intent extra names; callers and broadcast receivers
	 * must use these same strings.
	 */
	private static class PlaylistManagerKeys {

		public static final String SHARED_PREFERENCES_NAME =
			"com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager";

		public static final String STATUS =
			"STATUS";

		public static final String KEY_STATUS =
			"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS";

		public static final String KEY_FILENAME =
			"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME";

		public static final String KEY_PLAYLIST_ID =
			"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID";

		public static final String KEY_FILES_RES_ID =
			"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID";

		public static final String KEY_TITLES_RES_ID =
			"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID";

		public static final String KEY_DESCRIPTIONS_RES_ID =
			"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

		public static final String KEY_TRACK_TYPES_RES_ID =
			"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";

		public static final String KEY_MAX_AGE_MILLISECS =
			"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";

		public static final String KEY_SAVE_AFTER_EXPANDING =
			"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	}

	/**
	 * Actions recognised by onHandleIntent and onStartCommand; intents with other actions do
	 * nothing.
	 */
	private static class PlaylistManagerActions {

		public static final String ACTION_LOAD =
			"com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.action.LOAD";

		public static final String ACTION_EXPAND =
			"com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.action.EXPAND";

		public static final String ACTION_SAVE =
			"com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.action.SAVE";

		public static final String ACTION_CANCEL =
			"com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.action.CANCEL";

	}

	/**
	 * Broadcast actions sent when a job ends; all carry Intent.CATEGORY_DEFAULT, and ERROR and
	 * PLAYLIST_NOT_LOADED include the status name under KEY_STATUS.
	 */
	private static class PlaylistManagerBroadcasts {

		public static final String PLAYLIST_LOADED =
			"com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.PLAYLIST_LOADED";

		public static final String PLAYLIST_EXPANDED =
			"com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

		public static final String PLAYLIST_SAVED =
			"com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.PLAYLIST_SAVED";

		public static final String ERROR =
			"com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.ERROR";

		public static final String PLAYLIST_NOT_LOADED =
			"com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	}

	/**
	 * Static, so it outlives a single job and is visible to the static accessors; LOAD and a
	 * successful EXPAND set it, EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Each load and save installs a new store here so a CANCEL processed on the main thread can
	 * mark the one in use.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Assigned by each EXPAND that reaches the builder; LOAD counts a cancelled expander as a
	 * cancelled load.
	 */
	private volatile PlaylistExpander playlistExpander;

	/**
	 * Only a CANCEL intent sets this and nothing here resets it, so later LOAD and EXPAND jobs in
	 * the same instance end as cancelled.
	 */
	private volatile boolean cancelled; // Must be volatile to ensure all threads see the same value
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // Must be volatile to ensure all threads see the same value

	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audio41443_PlaylistManager () {
		super(Audio41443_PlaylistManager.class.getSimpleName());
	}

	
	@Override
	public void onCreate () {
		super.onCreate();
	}

	
	/**
	 * Called when the service stops, such as after stopSelf from a CANCEL; an unfinished expander
	 * is cancelled in every status, the store only outside SAVING.
	 */
	@Override
	public void onDestroy () {
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) // a store that is saving is left alone
		{
			playlistStore.state = TaskState.CANCELLED;
		}

		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	
	/**
	 * Runs on the worker thread for each queued intent in turn, so jobs never overlap; each branch
	 * records its in-progress status before starting work.
	 */
	@Override
	protected void onHandleIntent (Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (PlaylistManagerActions.ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String fileName = intent.getStringExtra(PlaylistManagerKeys.KEY_FILENAME);
				// Default is 86,400,000 ms (24 × 60 × 60 × 1000); 0 or a negative value turns the
				// age check in loadPlaylist off.
				final long maxAgeMilliSecs = intent.getLongExtra(PlaylistManagerKeys.KEY_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L); // 24 hours

				// Without a non-empty file name nothing is loaded and the job ends in
				// ERROR_LOADING.
				if (fileName != null && !"".equals(fileName))
				{
					final Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);

					// Checked after the load because CANCEL may arrive during it; the expander
					// test can also match one cancelled during an earlier EXPAND.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}

					else
					{
						// A null playlist means the store was stale, missing, unreadable or
						// failed; loadPlaylist left the reason in status.
						if (playlist != null)
						{
							if (playlist != null)
							{
								final Intent broadcastIntent = new Intent();
					            broadcastIntent.setAction(PlaylistManagerBroadcasts.PLAYLIST_LOADED);
					            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					            // Assigned before the broadcast so receivers reading
					            // getCurrentPlaylist get the new playlist.
					            currentPlaylist = playlist;
					            broadcastIntent.putExtra(PlaylistManagerKeys.KEY_FILENAME, fileName);
					            sendBroadcast(broadcastIntent);
							}
						}
						
						else
						{
							final Intent broadcastIntent = new Intent();
				            broadcastIntent.setAction(PlaylistManagerBroadcasts.PLAYLIST_NOT_LOADED);
				            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				            // Carries STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the store
				            // failed without throwing.
				            broadcastIntent.putExtra(PlaylistManagerKeys.KEY_STATUS, status.name());
				            broadcastIntent.putExtra(PlaylistManagerKeys.KEY_FILENAME, fileName);
				            sendBroadcast(broadcastIntent);
						}
					}
				}

				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}

			else if (PlaylistManagerActions.ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist expandedPlaylist = null;
				// Local copy of the static field, so a concurrent setCurrentPlaylist does not
				// alter the playlist being expanded.
				final Playlist unexpandedPlaylist = currentPlaylist;

				if (unexpandedPlaylist != null)
				{
					final String unexpandedPlaylistId = unexpandedPlaylist.getId();

					// Four string-array resource ids listing the tracks to add; each is 0 when its
					// extra is missing.
					final int filesResId = intent.getIntExtra(PlaylistManagerKeys.KEY_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(PlaylistManagerKeys.KEY_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(PlaylistManagerKeys.KEY_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(PlaylistManagerKeys.KEY_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(PlaylistManagerKeys.KEY_FILENAME);
					// With the flag set and no file name this is still true; savePlaylist then
					// refuses the null name with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(PlaylistManagerKeys.KEY_SAVE_AFTER_EXPANDING, false);

					// Captured once so the skip here and the reporting further down make the same
					// decision even if CANCEL lands in between.
					final boolean cancelledBeforeExpanding = cancelled;

					if (cancelledBeforeExpanding)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, unexpandedPlaylist.getId());
					}

					else
					{
						if (unexpandedPlaylist != null)
						{
							final Resources resources = getResources();
							if (resources != null)
							{
								// Fresh expander per job, kept in the field so onStartCommand and
								// onDestroy can cancel it during build.
								playlistExpander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getTitle());
								if (playlistExpander != null)
								{
									final String[] fileResNamesArray = (resources != null ? resources.getStringArray(filesResId) : null);
									final String[] titleResNamesArray = (resources != null ? resources.getStringArray(titlesResId) : null);
									final String[] descriptionResNamesArray = (resources != null ? resources.getStringArray(descriptionsResId) : null);
									final String[] trackTypesArray = (resources != null ? resources.getStringArray(trackTypesResId) : null);

									// Current tracks go in first, then the four arrays in file,
									// title, description, type order.
									expandedPlaylist =
			    							playlistExpander
			    								.addTracks(unexpandedPlaylist.getTracks())
			    								.addTracks(fileResNamesArray, titleResNamesArray, descriptionResNamesArray, trackTypesArray)
			    								.build()
			    						;
								}
							}
						}
					}
					
					
					// An early cancel was already reported; a cancel during build takes priority
					// over a result, then success, then failure.
					if (cancelledBeforeExpanding)
					{
						// Already reported as cancelled above.
					}

					else if ((playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, unexpandedPlaylistId);
					}

					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null)
						{
							final Intent broadcastIntent = new Intent();
				            broadcastIntent.setAction(PlaylistManagerBroadcasts.PLAYLIST_EXPANDED);
				            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				            // Set before sending so receivers and a chained SAVE work on the
				            // expanded playlist.
				            currentPlaylist = expandedPlaylist;
				            broadcastIntent.putExtra(PlaylistManagerKeys.KEY_PLAYLIST_ID, expandedPlaylist.getId());
				            sendBroadcast(broadcastIntent);
						}

						// Chains a save into this job after the EXPANDED broadcast, moving the
						// status on to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, fileName);
						}					
					}

					else
					{
						// Reached when getResources gave null or build returned no playlist.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String) null, unexpandedPlaylistId);
					}
				}
				
				else
				{
					// Nothing to expand, so the error has no file name or playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				}
			}

			else if (PlaylistManagerActions.ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				// Whatever LOAD, EXPAND or setCurrentPlaylist last stored is saved; null leads to
				// ERROR_SAVING.
				final Playlist playlistToSave = currentPlaylist;
				final String fileName = intent.getStringExtra(PlaylistManagerKeys.KEY_FILENAME);

				savePlaylist(playlistToSave, fileName);
			}

			else if (PlaylistManagerActions.ACTION_CANCEL.equals(action))
			{
				// handled in onStartCommand
			}
		}
	}

	
	/**
	 * Called on the main thread before super queues the intent, so CANCEL acts immediately rather
	 * than after the current job; the queued copy reaches onHandleIntent and is ignored there.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (PlaylistManagerActions.ACTION_CANCEL.equals(action))
			{	
				cancelled = true;
				
				// Marks only the store and expander held right now; finished ones are not
				// affected.
				if (playlistStore != null) playlistStore.state = TaskState.CANCELLED;
				if (playlistExpander != null) playlistExpander.cancel();
				
				stopSelf();
			}
		}
		

		return super.onStartCommand(intent, flags, startId);
	}

	
	/**
	 * Gives back the playlist only when the store loads and is within the age limit, else null
	 * with the reason in status. Example: at the default 86,400,000 ms limit, a timestamp
	 * 3,600,000 ms old is FRESH and one 90,000,000 ms old is STALE.
	 */
	private Playlist loadPlaylist (final String fileName, final long maxAgeMilliSecs) {
		Playlist playlist = null;
		
		playlistStore = new PlaylistStore();
		if (playlistStore != null)
		{
			try
			{
				// Read before load, so reading time is included in the computed age.
				final long systemTime = System.currentTimeMillis();
				
				playlistStore.load(this, fileName);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed())
				{
					final long timeStoreLastUpdated = playlistStore.timestamp;
					final long storeAgeMilliSecs = systemTime - timeStoreLastUpdated;

					// A timestamp later than systemTime gives a negative age, which is stale
					// unless the limit is 0 or less.
					if (maxAgeMilliSecs <= 0L || (storeAgeMilliSecs >= 0L && storeAgeMilliSecs <= maxAgeMilliSecs))
					{
						playlist = playlistStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}

					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			}

			catch (final FileNotFoundException fnfe)
			{
				// Listed ahead of IOException, its superclass, so a missing file gives NOT_FOUND
				// instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}

			catch (final IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	
	/**
	 * Gives other components the in-memory playlist without binding; null until a load succeeds or
	 * setCurrentPlaylist runs.
	 */
	static Playlist getCurrentPlaylist () {
		return currentPlaylist;
	}

	
	/**
	 * Returns the status saved by setStatus, or UNKNOWN before any was written; it works from any
	 * ContextWrapper since the value lives in the preferences file.
	 */
	static PlaylistStatus readStatus (final ContextWrapper wrapper) {
		PlaylistStatus statusVal = PlaylistStatus.UNKNOWN;

		final SharedPreferences sharedPref =
			wrapper.getSharedPreferences(PlaylistManagerKeys.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
		;
		
		if (sharedPref != null && sharedPref.contains(PlaylistManagerKeys.STATUS))
		{
			// The saved string is an enum name from setStatus, so valueOf maps it back to the
			// constant.
			statusVal = PlaylistStatus.valueOf(sharedPref.getString(PlaylistManagerKeys.STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return statusVal;
	}

	
	static boolean isExpanding (final ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	
	/**
	 * True while a job that replaces the current playlist is still running.
	 */
	static boolean isLoadingOrExpanding (final ContextWrapper wrapper) {
		final PlaylistStatus statusVal = readStatus(wrapper);
		return statusVal == PlaylistStatus.LOADING || statusVal == PlaylistStatus.EXPANDING;
	}

	
	static boolean isSavingOrExpanding (final ContextWrapper wrapper) {
		final PlaylistStatus statusVal = readStatus(wrapper);
		return statusVal == PlaylistStatus.SAVING || statusVal == PlaylistStatus.EXPANDING;
	}

	
	/**
	 * Sets the playlist a later EXPAND or SAVE will use.
	 */
	static void setCurrentPlaylist (final Playlist playlist) {
		currentPlaylist = playlist;
	}

	
	/**
	 * Rejects a null playlist or a null or empty name with ERROR_SAVING; a successful save returns
	 * early so ERROR is not also sent.
	 */
	private void savePlaylist (final Playlist playlistToSave, final String fileName) {
		if (playlistToSave != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			
			// Kept in the field so a CANCEL during the save can mark it, while onDestroy skips it
			// in SAVING.
			playlistStore = new PlaylistStore(playlistToSave);
			if (playlistStore != null)
			{
				try
				{
					playlistStore.save(this, fileName);
					
					setStatus(PlaylistStatus.SAVED);
					
					final Intent broadcastIntent = new Intent();
		            broadcastIntent.setAction(PlaylistManagerBroadcasts.PLAYLIST_SAVED);
		            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            broadcastIntent.putExtra(PlaylistManagerKeys.KEY_FILENAME, fileName);
		            sendBroadcast(broadcastIntent);
		            
		            return; // Success!
				}

				catch (final IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}

		// Shared exit for rejected input and for an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	
	/**
	 * Sets the in-memory status and stores its name; commit is synchronous, so readStatus sees the
	 * change once this returns.
	 */
	private void setStatus (final PlaylistStatus statusVal) {
		status = statusVal;
		
		final SharedPreferences sharedPref =
			getSharedPreferences(PlaylistManagerKeys.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
		;
		
		if (sharedPref != null)
		{
			final SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
			if (sharedPrefEditor != null)
			{
				sharedPrefEditor.putString(PlaylistManagerKeys.STATUS, statusVal.name());
				sharedPrefEditor.commit();
			}
		}
	}

	
	/**
	 * Sends the current status, so callers set the error status beforehand; file name and id are
	 * included only when non-null.
	 */
	private void broadcastError (final String fileName, final String playlistId) { 
		final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PlaylistManagerBroadcasts.ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PlaylistManagerKeys.KEY_STATUS, status.name());
        
        if (fileName != null)
        {
            broadcastIntent.putExtra(PlaylistManagerKeys.KEY_FILENAME, fileName);
        }
        
        if (playlistId != null)
        {
        	broadcastIntent.putExtra(PlaylistManagerKeys.KEY_PLAYLIST_ID, playlistId);
        }
        
        sendBroadcast(broadcastIntent);
	}
}
