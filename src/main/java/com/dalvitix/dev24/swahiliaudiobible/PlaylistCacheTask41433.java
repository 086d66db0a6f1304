/*
 * Runs in the background to bring the cache entries of Audio41433's playlist in line with the
 * player. For each track with a cache entry, the flag is cleared unless storage is available and
 * Audio41433.isCached holds. With a service bound, it also starts queued downloadable tracks not
 * yet cached and sets stale PLAYING or STREAMING entries to STOPPED. The track the service is on
 * gets PLAYING, STREAMING or PAUSED. Any change makes onPostExecute redraw the list.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask41433 extends AsyncTask {

	/**
	 * Must be assigned before execute, since doInBackground reads it at once.
	 */
	Audio41433 activity;

	protected final Object doInBackground(Object[] params) {

		// Set by any flag or status change; it decides whether onPostExecute redraws the list.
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

				AudioItem currentItem = AudioItem.empty();

				if (currentPlaylist)
				{
					currentItem = activity.audioService.getCurrentItem();
				}

				int count = activity.playlist.size();

				// isCancelled is checked before each track, so a cancel stops the pass between
				// tracks and keeps the changes already made.
				for (int i = 0; i < count && !isCancelled(); i++) 
				{

					AudioItem nextItem = activity.playlist.getItem(i);

					if (null != nextItem) 
					{

						String key = nextItem.getUri();
						// Counts only together with currentPlaylist, which is true when the
						// service holds this same playlist.
						boolean currentAudio = AudioItem.isSame(nextItem, currentItem);						

						if (activity.audioCacheService.contains(key)) 
						{

							CacheItem cacheItem = activity.audioCacheService.getItem(key);

							// A completed entry keeps its flag only when downloads are kept and
							// Audio41433.isProtected holds. Otherwise the flag is cleared.
							if (cacheItem.isFlagged()) 
							{
								boolean isFlagged = false;

								if (persistDownloads)
								{
									isFlagged = Audio41433.isCached(activity, key);
								}

								if (!isFlagged)
								{
									activity.audioCacheService.setFlag(key, false);
									updates = true;
								}

							}

							CacheState cacheState = cacheItem.getState();

							// NetworkPolicy.isDownloadAllowed returns true, so every QUEUED
							// downloadable track that is not yet cached is started here.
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
								// A PLAYING or STREAMING mark on a track the service is not on, or
								// on any track of another playlist, is stale and is reset to
								// STOPPED.
								activity.audioCacheService.setStatus(key, CacheState.STOPPED);
								updates = true;
							}

						}	

						// Runs whether or not the track has a cache entry; a service that is
						// neither playing nor paused leaves the mark unchanged.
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

				// Without a service nothing is known about playback, so only flags are checked,
				// and no status is set and no download started.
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
									isFlagged = Audio41433.isCached(activity, key);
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

		Boolean updates = (Boolean) result;

		// Only a pass that changed something redraws the rows.
		if (!isCancelled() && updates) 
		{

			// The cast assumes the list adapter extends BaseAdapter, as PlaylistAdapter does.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

			if (null != adapter) 
			{
				adapter.notifyDataSetChanged();
			}
		}

	}

}
