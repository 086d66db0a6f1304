/*
 * Keeps the in-memory audio cache map and hands the slow work to three other services.
 * FileDownloader fetches files, AudioCacheSaver writes the map to a file and AudioCacheLoader
 * reads it back. Three receivers registered in onCreate take their result broadcasts and write
 * straight into this service's package-private state (cache, loadingFileName, savingFileName,
 * pendingFileName, loadedFileName). Each outcome is then re-announced as one of the BROADCAST_*
 * actions. Saves and loads are tracked by filename, and changeCacheFile saves the loaded file
 * first, leaving the new name pending for the saver receiver to load. The AsyncLoadTask methods
 * forward to the map and return neutral defaults once onDestroy has set cache to null.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>Manages audio downloads and uses {@link AudioCacheSaver} and
 * {@link AudioCacheLoader} to persist and load a serialized
 * {@link AudioCacheMap} to and from a local cache file.</p>
 */
public class AudioCacheService extends Service implements AsyncLoadTask {

	/**
	 * Actions accepted by onStartCommand; the EXTRA_* keys below are shared with the receivers and
	 * with the helper services.
	 */
	public static final String ACTION_START           = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.START";
	public static final String ACTION_SAVE_CACHE      = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE      = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_SET_ITEM        = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.SET_ITEM";
	public static final String ACTION_DOWNLOAD        = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DOWNLOAD";
	public static final String ACTION_DELETE          = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.action.DELETE";
	public static final String EXTRA_FROM_URI         = "com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI";
	public static final String EXTRA_TO_PATH          = "com.dalvitix.dev24.swahiliaudiobible.extra.TO_PATH";
	public static final String EXTRA_FILENAME         = "com.dalvitix.dev24.swahiliaudiobible.extra.FILENAME";
	public static final String EXTRA_AUDIO_CACHE      = "com.dalvitix.dev24.swahiliaudiobible.extra.AUDIO_CACHE";
	public static final String EXTRA_STATUS           = "com.dalvitix.dev24.swahiliaudiobible.extra.STATUS";
	public static final String EXTRA_OVERWRITE        = "com.dalvitix.dev24.swahiliaudiobible.extra.OVERWRITE";
	public static final String EXTRA_AUTOPLAY         = "com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY";
	public static final String EXTRA_ERROR_MESSAGE    = "com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE";
	public static final String EXTRA_FILE             = "com.dalvitix.dev24.swahiliaudiobible.extra.FILE";
	/**
	 * Actions this service broadcasts to clients; each is sent with CATEGORY_DEFAULT.
	 */
	public static final String BROADCAST_DOWNLOADED   = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.broadcast.DOWNLOADED";
	public static final String BROADCAST_DOWNLOADING  = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_CANCELLED    = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR        = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.broadcast.ERROR";
	public static final String BROADCAST_STATUS_CHANGE = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.broadcast.STATUS_CHANGE";
	public static final String BROADCAST_DELETED      = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.broadcast.DELETED";
	public static final String BROADCAST_LOADED       = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.broadcast.LOADED";
	public static final String BROADCAST_SAVED        = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.broadcast.SAVED";
	public static final String BROADCAST_ALREADY_IN_CACHE 
													  = "com.dalvitix.dev24.swahiliaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE";

	/**
	 * Used when a SAVE_CACHE or LOAD_CACHE intent has a missing or empty filename.
	 */
	public static final String DEFAULT_FILENAME       = "com.dalvitix.dev24.swahiliaudiobible_cache.dat";
	
	private final Handler handler = new Handler();
	
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	
	CacheListener listener;
	/**
	 * Starts as an empty map, is replaced by the map delivered on LOADED, and is set to null in
	 * onDestroy, which is why every accessor checks for null.
	 */
	AsyncLoadTask cache = new AudioCacheMap();
	
	/**
	 * Each holds the file whose save or load is in flight, or "" when none; the receivers ignore
	 * results naming another file and reset these when a result arrives.
	 */
	String savingFileName;
	String loadingFileName;
	/**
	 * File the current map came from; changeCacheFile compares against it and onDestroy saves back
	 * to it, and "" means nothing has been loaded yet.
	 */
	String loadedFileName = "";
	/**
	 * File to load once the current save completes, set by changeCacheFile and consumed by the
	 * saver receiver; "" means none.
	 */
	String pendingFileName = "";
	boolean saving;
	boolean loading;
	
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}
	
	@Override
	public void onCreate() {
		 // A null or EMPTY map is replaced so that the listener and later writes go to a real map.
		 if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
            cache = new AudioCacheMap();
		 }
		 // This listener is attached only to the map present now; a map installed later by the
		 // loader receiver gets its own listener.
		 cache.setListener(new CacheServiceListener(this));
		 
		 if (downloaderReceiver == null) {
			 IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.DOWNLOADED");
			 filter.addAction("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.DOWNLOADING");
			 filter.addAction("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.CANCELLED");
			 filter.addAction("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.ERROR");
			 // An intent matches a filter only if each of its categories is listed there, so
			 // including CATEGORY_DEFAULT admits broadcasts that carry it.
			 filter.addCategory(Intent.CATEGORY_DEFAULT);

			 downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			 if (downloaderReceiver != null) {
				 registerAppReceiver(downloaderReceiver, filter);
			 }
		 }
		 if (saverReceiver == null) {
			 IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.AudioCacheSaver.broadcast.SAVED");
			 filter.addAction("com.dalvitix.dev24.swahiliaudiobible.AudioCacheSaver.broadcast.CANCELLED");
			 filter.addAction("com.dalvitix.dev24.swahiliaudiobible.AudioCacheSaver.broadcast.ERROR");
			 filter.addCategory(Intent.CATEGORY_DEFAULT);

			 saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			 if (saverReceiver != null) {
				 registerAppReceiver(saverReceiver, filter);
				 // Saving and loading state start idle only once the matching receiver exists to
				 // clear them again.
				 saving = false;
				 savingFileName = "";
			 }
		 }
		 if (loaderReceiver == null) {
			 IntentFilter filter = new IntentFilter("com.dalvitix.dev24.swahiliaudiobible.AudioCacheLoader.broadcast.LOADED");
			 filter.addAction("com.dalvitix.dev24.swahiliaudiobible.AudioCacheLoader.broadcast.CANCELLED");
			 filter.addAction("com.dalvitix.dev24.swahiliaudiobible.AudioCacheLoader.broadcast.ERROR");
			 filter.addCategory(Intent.CATEGORY_DEFAULT);

			 loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			 if (loaderReceiver != null) {
				 registerAppReceiver(loaderReceiver, filter);
				 loading = false;
				 loadingFileName = "";
			 }
		 }
	}
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out of
			// these receivers; older releases use the two-argument overload.
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onDestroy() {
		
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		
		// This runs after savingFileName was reset above, so the duplicate check cannot skip it;
		// if no file was ever loaded, loadedFileName is "" and nothing is saved.
		saveCacheFile(loadedFileName);
		
		if (cache != null) {
			cache.setListener(null);
		}
		cache = null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind, rather than onBind, when a client binds
		// again.
		return true;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service to
		// redeliver the intent.
		int result = START_NOT_STICKY;
		
		String action = intent.getAction();
		
		// START only gets the service created, which registers the receivers, and does nothing
		// more.
		if (action.equals(ACTION_START)) {
			return result;
		}
		if (action.equals(ACTION_SAVE_CACHE)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if ((filename == null) || (filename.length() == 0)) {
				filename = AudioCacheService.DEFAULT_FILENAME;
			}
			
			saveCacheFile(filename);
			
		} else if (action.equals(ACTION_LOAD_CACHE)) {
			
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if ((filename == null) || (filename.length() == 0)) {
				filename = AudioCacheService.DEFAULT_FILENAME;
			}

			loadCacheFile(filename);
			
		} else if (action.equals(ACTION_SET_ITEM)) {

		} else if (action.equals(ACTION_DOWNLOAD)) {

			String fromURI = intent.getStringExtra(EXTRA_FROM_URI); 
			boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false); 
			boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			
			// The boolean result of download is not used here; clients learn the outcome from the
			// broadcasts.
			download(fromURI, overwrite, autoplay);
			
		} else if (action.equals(ACTION_DELETE)) {
			
			String fromURI = intent.getStringExtra(EXTRA_FROM_URI); 

			deleteCachedFile(fromURI);
			
		}
		
		return result;
	}

	/**
	 * Hands the current map to AudioCacheSaver; the outcome arrives later through the saver
	 * receiver. A second save of the same name before that result arrives returns here at once,
	 * e.g. two SAVE_CACHE intents for "a.dat" start one save, not two.
	 */
	private void saveCacheFile(String filename) {
		if ((filename != null) && (filename.length() > 0) && (cache != null)) {
			if (filename.equals(savingFileName)) {
				return;
			}
			
			Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, (AudioCacheMap)cache);
			intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
			saving = true;
			savingFileName = filename;
			startService(intent);
		}
	}
	
	/**
	 * Package-private so the saver receiver can start a pending load; the loaded map arrives later
	 * in a LOADED broadcast and replaces cache in the loader receiver.
	 */
	final void loadCacheFile(String filename) {
		if ((filename != null) && (filename.length() > 0) && (cache != null)) {
			
			if (filename.equals(loadingFileName)) {
				return;
			}
			
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra(EXTRA_FILENAME, filename);
			loading = true;
			loadingFileName = filename;
			this.startService(intent);
			
			if (filename.equals(pendingFileName)) {
				// It will be loaded!
				pendingFileName = "";
			}
		}
	}
	
	/**
	 * <p>Switches to another cache file. If a cache file is already loaded,
	 * it is saved first and the new one is loaded once the save is done.</p>
	 */
	public final void changeCacheFile(String filename) {
		// Example: with nothing loaded, the file is loaded at once; with "a.dat" loaded, "b.dat"
		// becomes pending and "a.dat" is saved first; asking for "a.dat" again just drops any
		// pending switch.
		if ((filename != null) && (filename.length() > 0)) {
			if ((loadedFileName != null) && (loadedFileName.length() != 0)) {
				if (!filename.equals(loadedFileName)) {
					this.pendingFileName = filename;
					saveCacheFile(loadedFileName);
				} else {
					this.pendingFileName = "";
				}
			} else {
				loadCacheFile(filename);
			}
		}
	}
	
	/**
	 * Returns true when the file is already cached and present on disk (broadcasting
	 * ALREADY_IN_CACHE) or when a download was started. It returns false for a null cache, an
	 * empty URI or unavailable storage. A cached entry whose file is gone falls through and is
	 * downloaded again.
	 */
	public final boolean download(String fromURI, boolean overwrite, boolean autoplay) {
		boolean result = false;
		
		// Check cache to see if we already have it.
		if ((cache != null) && (fromURI != null) && (fromURI.length() > 0)) {
			// With overwrite set, the cache lookup is skipped and the file is always fetched
			// again.
			if ((overwrite == false) && (cache.isCached(fromURI))) {
				String toPath = cache.getPath(fromURI);
				// Make sure that the file exists...
				if ((new File(toPath)).exists()) {
					cache.setStatus(fromURI, CacheState.READY);
					// Broadcast it as "already in cache".
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_ALREADY_IN_CACHE);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FROM_URI, fromURI);
					broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
					broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
					sendBroadcast(broadcastIntent);
					result = true;
					return result;
				}
			}
			
			if (NetworkPolicy.isStorageAvailable()) {
				// Set the status to QUEUED
				cache.setStatus(fromURI, CacheState.QUEUED);

				// Make sure that the destination path exists
				File dir = new File(cache.getCacheDirectory());
				// Creates any missing parent directories; an existing directory is left as it is.
				dir.mkdirs();

				// The target path is stored in the entry before FileDownloader starts, so getPath
				// and the broadcasts report it while the download runs.
				String toPath = cache.makePath(fromURI);
				cache.setPath(fromURI, toPath);

				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra(EXTRA_FROM_URI, fromURI);
				intent.putExtra(EXTRA_TO_PATH, cache.getPath(fromURI));
				intent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra(EXTRA_AUTOPLAY, autoplay);
				intent.putExtra(EXTRA_OVERWRITE, false);
				ArrayList<String> unacceptables = new ArrayList<String>();
				unacceptables.add("text/html");
				intent.putStringArrayListExtra("com.dalvitix.dev24.swahiliaudiobible.extra.UNACCEPTABLE_MIME_TYPES", unacceptables);
				this.startService(intent);
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}
	
	/**
	 * These accessors forward to the map and fall back to an empty item, false, NONE or "" when
	 * cache is null, as it is after onDestroy.
	 */
	@Override
	public final CacheItem getItem(String uri) {
		return (cache == null ? CacheItem.empty() : cache.getItem(uri));
	}
	
	@Override
	public final boolean contains(String uri) {
		return (cache == null ? false : cache.contains(uri));
	}
	
	@Override
	public final boolean isCached(String uri) {
		return (cache == null ? false : cache.isCached(uri));
	}
	
	@Override
	public final CacheState getStatus(String uri) {
		return (cache == null ? CacheState.NONE : cache.getStatus(uri));
	}
	
	@Override
	public final String getPath(String uri) {
		return (cache == null ? "" : cache.getPath(uri));
	}
	
	@Override
	public final String getFileName(String uri) {
		return (cache == null ? "" : cache.getFileName(uri));
	}
	
	@Override
	public final String makePath(String uri) {
		return (cache == null ? "" : cache.makePath(uri));
	}
	
	@Override
	public final String getCacheDirectory() {
		return (cache == null ? "" : cache.getCacheDirectory());
	}

	@Override
	public final void setFlag(String uri, boolean bFlag) {
		if (cache != null) {
			cache.setFlag(uri, bFlag);
		}
		
	}

	@Override
	public final void setItemInfo(String uri, int size, CacheState status) {
		if (cache != null) {
			cache.setItemInfo(uri, size,status);
		}
	}
	
	@Override
	public final void setProgress(String uri, int progress) {
		if (cache != null) {
			cache.setProgress(uri, progress);
		}
	}
	
	@Override
	public final void setStatus(String uri, CacheState status) {
		if (cache != null) {
			cache.setStatus(uri, status);
		}
	}
	
	@Override
	public final void setPath(String uri, String path) {
		if (cache != null) {
			cache.setPath(uri, path);
		}
	}
	
	/**
	 * Returns true whenever the URI was cached, even if its path is empty or the delete still runs
	 * asynchronously in FileCheckTask. It returns false when storage is unavailable or the URI is
	 * not cached. An entry whose file is already gone is simply marked as not present and READY.
	 */
	public final boolean deleteCachedFile(String fromURI) {
		boolean result = false;
		
		if ((cache != null) && (fromURI != null) && (fromURI.length() > 0) && (NetworkPolicy.isStorageAvailable())) {
			if (cache.isCached(fromURI)) {
				String toPath = cache.getPath(fromURI);
				if ((toPath != null) && (toPath.length() > 0)) {
					if ((new File(toPath)).exists()) {
						FileCheckTask task = new FileCheckTask(new DeleteFileCallback(this, fromURI, toPath));
						task.execute(toPath);
					} else {
						// File don't need to be deleted. Just update the cache to show that.
						cache.setFlag(fromURI, false);
						cache.setStatus(fromURI, CacheState.READY);
					}
				}
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Only an entry in DOWNLOADING leads to a cancel request to FileDownloader; QUEUED and all
	 * other states send nothing.
	 */
	public final void cancelDownload(String uri) {
		
		// Check if its in queue
		// Cancel the download, if it's underway
		if ((cache != null) && (uri != null) && (uri.length() > 0)) {
			CacheState status = cache.getStatus(uri);
			if (status != CacheState.QUEUED) {
				if (status == CacheState.DOWNLOADING) {
					Intent  intent = new Intent("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.action.CANCEL");
					intent.putExtra(EXTRA_FROM_URI, uri);
					startService(intent);
				}
			}
		}
	}

	/**
	 * Each broadcast helper sends an implicit broadcast with CATEGORY_DEFAULT, matching the
	 * category the filters in onCreate list.
	 */
	final void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(broadcastIntent);
	}
	
	final void broadcastCancelled(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_CANCELLED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * EXTRA_FILE is always present, as an empty string here, so clients reading it get "" rather
	 * than null.
	 */
	final void broadcastError() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILE, "");
		sendBroadcast(broadcastIntent);
	}
	
	final void broadcastDownloading(String fromURI, String toPath) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_DOWNLOADING);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FROM_URI, fromURI);
		broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(broadcastIntent);
	}
	
	final void broadcastDownloaded(String fromURI, String toPath, boolean autoplay) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_DOWNLOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FROM_URI, fromURI);
		broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
		broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(broadcastIntent);
	}
	
	final void broadcastLoaded(String filename) {
		Intent broadcastIntent= new Intent();
		broadcastIntent.setAction(BROADCAST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(broadcastIntent);
	}
	
	final void broadcastErrorFile(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILE, filename);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Unlike the other error helpers, this one carries both a file name and a separate error
	 * message.
	 */
	final void broadcastErrorMessage(String filename, String errorMessage) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		broadcastIntent.putExtra(EXTRA_FILE, filename);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The status travels as the enum constant's name, so a receiver turns it back with
	 * CacheState.valueOf.
	 */
	final void broadcastStatusChange(String uri, CacheState status) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_STATUS_CHANGE);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra( EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILE, uri);
		sendBroadcast(broadcastIntent);
	}
	
	final void broadcastDeleted(String uri, String toPath) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_DELETED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FROM_URI, uri);
		broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(broadcastIntent);
	}
}
