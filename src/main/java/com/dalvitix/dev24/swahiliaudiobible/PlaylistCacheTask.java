/*
 * Brings the cache service's per-item states in line with the activity's playlist on a background
 * thread. For each playlist item the cache holds, it drops stale flags, starts queued downloads
 * and stops stale PLAYING or STREAMING states; it also records the live state of the service's
 * current item. A true result makes onPostExecute refresh the list adapter. Without a playback
 * service, only stale flags are dropped.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask extends AsyncTask {

	/**
	 * Assign this before execute(), because doInBackground dereferences it without a check.
	 */
	Audio41431 activity;

	protected final Object doInBackground(Object[] params) {

		boolean updates = false;

		if (null != activity.playlist && null != activity.audioCacheService) 
		{

			boolean persistDownloads = false;
			boolean autoDownload = false;

			persistDownloads = NetworkPolicy.isStorageAvailable();
			autoDownload = NetworkPolicy.isDownloadAllowed();

			if (null != activity.audioService)
			{

				boolean currentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

				// On another playlist currentPlaylist is false, so every PLAYING or STREAMING
				// entry below is stopped and no live state is written.
				AudioItem currentItem = AudioItem.empty();

				if (currentPlaylist)
				{
					currentItem = activity.audioService.getCurrentItem();
				}

				int count = activity.playlist.size();

				// isCancelled() is checked before each item, so a cancel stops the scan after the
				// item in progress.
				for (int i = 0; i < count && !isCancelled(); i++) 
				{

					AudioItem nextItem = activity.playlist.getItem(i);

					if (null != nextItem) 
					{

						String key = nextItem.getUri();
						boolean currentAudio = AudioItem.isSame(nextItem, currentItem);						

						if (activity.audioCacheService.contains(key)) 
						{

							CacheItem cacheItem = activity.audioCacheService.getItem(key);

							// A flag survives only if storage is available and Audio41431.isCached
							// confirms the key; otherwise it is cleared.
							if (cacheItem.isFlagged()) 
							{
								boolean isFlagged = false;

								if (persistDownloads)
								{
									isFlagged = Audio41431.isCached(activity, key);
								}

								if (!isFlagged)
								{
									activity.audioCacheService.setFlag(key, false);
									updates = true;
								}

							}

							CacheState cacheState = cacheItem.getState();

							// Starting a download does not set updates, so a download alone does
							// not refresh the list.
							if (autoDownload && cacheState == CacheState.QUEUED) 
							{
								if (nextItem.isDownloadable()) 
								{
									if (!activity.audioCacheService.isCached(nextItem.getUri()))
									{
										activity.audioCacheService.download(nextItem.getUri(), false, false);
									}
								}
							}
							else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!currentPlaylist || !currentAudio)) 
							{
								// Example: the service plays item 3 of this playlist while item 2
								// still reads PLAYING; item 2 is not current, so it becomes
								// STOPPED.
								activity.audioCacheService.setStatus(key, CacheState.STOPPED);
								updates = true;
							}

						}	

						// This runs whether or not the cache holds the key and writes STREAMING,
						// PLAYING or PAUSED; a service that is neither playing nor paused writes
						// nothing.
						if (currentPlaylist && currentAudio) 
						{

							if (activity.audioService.isPlaying()) 
							{

								if (activity.audioService.isStreaming())
								{
									activity.audioCacheService.setStatus(key, CacheState.STREAMING);
									updates = true;
								}
								else
								{
									activity.audioCacheService.setStatus(key, CacheState.PLAYING);
									updates = true;
								}

							}
							else if (activity.audioService.isPaused())  
							{
								activity.audioCacheService.setStatus(key, CacheState.PAUSED);
								updates = true;
							}
						}
					}
				}


			} 
			else
			{

				int count = activity.playlist.size();

				for (int i = 0; i < count && !isCancelled(); i++) 
				{

					AudioItem nextItem = activity.playlist.getItem(i);

					if (null != nextItem) 
					{

						String key = nextItem.getUri();

						if (activity.audioCacheService.contains(key)) 
						{

							CacheItem cacheItem = activity.audioCacheService.getItem(key);

							if (cacheItem.isFlagged()) 
							{
								boolean isFlagged = false;

								if (persistDownloads)
								{
									isFlagged = Audio41431.isCached(activity, key);
								}

								if (!isFlagged)
								{
									activity.audioCacheService.setFlag(key, false);
									updates = true;
								}

							}					
						}	

					}

				}

			}			

		} else {

			if (null != activity.playlist) 
			{
				if (null != activity.audioCacheService) 
				{
				} else {
				}

			} else {
			}

		}

		return new Boolean(updates);
	}

	protected final void onCancelled() {

	}

	protected final void onPostExecute(Object result) {

		// onPostExecute runs on the UI thread, and the adapter is refreshed only if a change was
		// made and the task was not cancelled.
		Boolean updates = (Boolean) result;

		if (!isCancelled() && updates) 
		{

			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

			if (null != adapter) 
			{
				adapter.notifyDataSetChanged();
			}
		}

	}

}
