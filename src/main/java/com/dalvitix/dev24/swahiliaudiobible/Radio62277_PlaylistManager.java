/*
 * Loads a playlist from a file, expands the current playlist with tracks read from resource string
 * arrays, and saves playlists, reporting each outcome by broadcast. Every status change is written
 * to shared preferences, so other components can read it through the static readStatus and is*
 * helpers without binding to the service. The loaded or expanded playlist lives in a static field
 * that callers read and replace through the static accessors. Queued intents run one at a time in
 * onHandleIntent, while a CANCEL is caught earlier in onStartCommand, which flags the running
 * store and expander and then stops the service.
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

public class Radio62277_PlaylistManager extends IntentService 
{
	/**
	 * Shared by every instance and every caller; in this class it is replaced only after a
	 * successful LOAD or EXPAND, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the service's worker thread.
	 */
	private volatile PlaylistExpander expander = null;	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	
	/**
	 * Only ever set to true, in onStartCommand, so once a CANCEL arrives, any later LOAD or EXPAND
	 * handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStore playlistStore;
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
		
	/**
	 * Returns null unless the store finishes without being cancelled or failing and the file is
	 * young enough; a cancelled or failed load leaves the status at whatever the caller last set.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds)
	{
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if(playlistStore != null)
		{
			try
			{
				// The time is taken before loading so that the time spent reading the file does
				// not count toward its age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if(!playlistStore.isCancelled() && !playlistStore.isFailed())
				{
					// check the file age
					long difference = now - playlistStore.timestamp;
					// A maximum of zero or less turns the age check off, and a timestamp in the
					// future counts as stale. For example, with a maximum of 86,400,000 ms and a
					// file saved 25 hours ago, the difference is 90,000,000, which is over the
					// limit, so the status becomes STALE.
					if((maxAgeInMilliseconds > 0) && (difference < 0 || difference > maxAgeInMilliseconds))
						setStatus(PlaylistStatus.STALE);
					else
					{
						playlist = playlistStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch(FileNotFoundException fnfe)
			{
				// this is expected to occur when the file has not been saved yet
				setStatus(PlaylistStatus.NOT_FOUND);				
			}
			catch(IOException ioe)
			{
				// Any IOException other than FileNotFoundException ends up here.
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}	
	
	/**
	 * Must use the same preferences name and key as setStatus; returns UNKNOWN when no status has
	 * ever been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null)
		{
			if(prefs.contains("STATUS"))
			{
				String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(name);
			}
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename is rejected as ERROR_SAVING. On success,
	 * PLAYLIST_SAVED is broadcast with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if(playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			// SAVING is set here as well, because the EXPAND path calls this directly while the
			// status is EXPANDED; onDestroy relies on SAVING to leave a save running.
			setStatus(PlaylistStatus.SAVING);			
			playlistStore = new PlaylistStore(playlist);
			if(playlistStore != null)
			{
				try
				{
					playlistStore.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					Intent intent = new Intent();
					intent.setAction("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);					
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * commit writes synchronously, so a readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus value)
	{
		status = value;
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString("STATUS", status.name());
                editor.commit();
			}
		}
	}	
	
	/**
	 * The STATUS extra is read from the current field, so setStatus must be called before this.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
		if(filename != null)
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null)
			intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);					
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here and as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;		
	}
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	public Radio62277_PlaylistManager() 
	{
		super("Radio62277_PlaylistManager");
	}
	
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * Cancels the store by setting its state field directly, and the expander through cancel, but
	 * only while each is still pending or running.
	 */
	public void onDestroy()
	{		
		// a running save is left to finish
		if(status != PlaylistStatus.SAVING)
		{
			if(playlistStore != null)
			{
				if(playlistStore.isPending() || playlistStore.isRunning())
					playlistStore.state = TaskState.CANCELLED;
			}
		}
		
		if(expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}	

	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{			
			final String action = intent.getAction();
			if ("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.action.LOAD".equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86,400,000 ms, which is 24 × 60 × 60 × 1000, one day.
				final long maxAgeInMilliseconds = 
						intent.getLongExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);
					// Cancellation is checked first, so a cancelled run is reported as
					// CANCELLED_LOADING even if a playlist came back.
					if(cancelled || (playlistStore != null && playlistStore.isCancelled()) 
							|| (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if(playlist == null)
					{
						// report the status the load ended with
						if(playlist == null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The STATUS extra tells the receiver why nothing loaded, for example
							// NOT_FOUND, STALE or ERROR_LOADING.
							broadcast.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
					else if(playlist != null)				
					{
						Intent broadcast = new Intent();
						broadcast.setAction("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is replaced before the broadcast is sent, so
						// receivers calling getCurrentPlaylist see the new one.
						currentPlaylist = playlist;
						broadcast.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);			
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);					
					broadcastError(filename, null);
				}
			} 
			else if ("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.action.EXPAND".equals(action)) 
			{
				// EXPAND works on the current playlist, so a LOAD or setCurrentPlaylist must come
				// first, or this reports ERROR_EXPANDING with no ids.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				String playlistId = null;
				Playlist expandedPlaylist = null;
				if(playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					playlistId = playlist.getId();					
					
					// Callers must supply all four array resource ids; each is read with
					// getStringArray below.
					int audioFileResId = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
					int audioTitleResId = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
					int audioDescResId = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int audioTypeResId = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
					// Saving after the expand needs both the flag and a filename that is not
					// empty.
					boolean save = !"".equals(filename) 
										&& intent.getBooleanExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					if(cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					}
					else if(playlist != null)
					{
						Resources r = getResources();
						if(r != null)
						{
							// The expander keeps the original id and title; the four arrays are
							// passed together to addTracks, and build returns the expanded
							// playlist.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if(expander != null)
							{
								String[] audioFiles = r.getStringArray(audioFileResId);
								String[] audioTitles = r.getStringArray(audioTitleResId);
								String[] audioDescriptions = r.getStringArray(audioDescResId);
								String[] audioTypes = r.getStringArray(audioTypeResId);
								expandedPlaylist = expander
										.addTracks(audioFiles, audioTitles, audioDescriptions, audioTypes)
										.build();
							}
						}
					}
					
					// This skips the case already reported above, so a cancellation is broadcast
					// only once.
					if(status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if(expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						/* send broadcast indicating that the playlist was expanded */
						if(expandedPlaylist != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before receivers are told its id.
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcast);			
						}
						
						// The save runs only after the expanded broadcast; savePlaylist then moves
						// the status from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if(save)
							savePlaylist(expandedPlaylist, filename);						
					}
					else if(status != PlaylistStatus.CANCELLED_EXPANDING)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.FILENAME");
				// If no playlist is current, savePlaylist reports ERROR_SAVING.
				savePlaylist(playlist, filename);	
			}
			else if("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * This runs on the main thread as each intent arrives, before it is queued, so a CANCEL can
	 * reach a load or expand that is already running on the worker thread.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if(intent != null)
		{
			// handle cancellation here since onHandleIntent works through
			// the queued intents one at a time
			final String action = intent.getAction();
			if("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				
				if(playlistStore != null)
					playlistStore.state = TaskState.CANCELLED;
				
				if(expander != null)
					expander.cancel();
				
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, and onHandleIntent ignores it when it
		// arrives.
		return super.onStartCommand(intent, flags, startId);
	}
}
