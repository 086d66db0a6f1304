/*
 * Reconciles the cache service's entries with the activity's playlist on a background thread, then
 * refreshes the list adapter on the UI thread if anything changed. Each playlist item that has a
 * cache entry loses its flag when storage or per-entry access is refused. With a playback service
 * bound, queued entries are downloaded when allowed, stale playing or streaming entries are reset
 * to stopped, and the current item's entry takes the service's state. The activity field must be
 * assigned before execute, because the constructor leaves it null.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask
{
	Audio41440 activity;
	
	CacheRefreshTask7()
	{
	}
	
	@Override
	protected final Boolean doInBackground(Object... params)
	{
		if (activity.playlist != null && activity.cacheService != null)
		{
			// Both policy answers are read once, so every entry in the pass is judged against the
			// same values.
			final boolean allowCacheAccess = NetworkPolicy.isStorageAvailable();
			final boolean allowQueuedDownloads = NetworkPolicy.isDownloadAllowed();
			boolean dirty = false;
			if (activity.audioService != null)
			{
			final boolean playlistMatched = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
			// When the service plays another playlist, playingItem is AudioItem.empty(); every
			// current-item test below also needs playlistMatched, so no entry is marked current
			// then.
			final AudioItem playingItem = playlistMatched ? activity.audioService.getCurrentItem() : AudioItem.empty();
			final int trackCount = activity.playlist.size();
			// A cancel ends the loop early, and the partial result is never applied to the
			// adapter.
			for (int currentIndex = 0; currentIndex < trackCount && !isCancelled(); currentIndex++)
			{
				final AudioItem audioItem = activity.playlist.getItem(currentIndex);
				if (audioItem != null)
				{
					final String cacheKey = audioItem.getUri();
					final boolean itemMatchesCurrent = AudioItem.isSame(audioItem, playingItem);
					
					// Check if a cache entry exists.
					if (activity.cacheService.contains(cacheKey))
					{
						CacheItem cacheItem = activity.cacheService.getItem(cacheKey);
						// Clear the flag unless cache access is allowed for this entry.
						if (cacheItem.isFlagged() && !(allowCacheAccess && activity.cacheAccessAllowed(cacheKey)))
						{
							activity.cacheService.setFlag(cacheKey, false);
							dirty = true;
						}
						CacheState cacheState = cacheItem.getState();
						if (allowQueuedDownloads && cacheState == CacheState.QUEUED)
						{
							// Starting a download does not set dirty, so a queued entry alone
							// causes no list refresh.
							if (audioItem.isDownloadable() && !activity.cacheService.isCached(audioItem.getUri()))
								activity.cacheService.download(audioItem.getUri(), false, false);
						}
						// Entries marked as playing or streaming that are not the current item are reset to stopped.
						else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
						{
							if (!playlistMatched || !itemMatchesCurrent)
							{
								activity.cacheService.setStatus(cacheKey, CacheState.STOPPED);
								dirty = true;
							}
						}
					}
					
					// Set cache state to paused, playing, or streaming, if audioItem matches current playback item (if any).
					if (playlistMatched && itemMatchesCurrent)
					{
						// Streaming wins over plain playing; if the service is neither playing nor
						// paused, the entry keeps its state.
						if (activity.audioService.isPlaying())
						{
							if (activity.audioService.isStreaming())
							{
								activity.cacheService.setStatus(cacheKey, CacheState.STREAMING);
								dirty = true;
							}
							else
							{
								activity.cacheService.setStatus(cacheKey, CacheState.PLAYING);
								dirty = true;
							}
						}
						else if (activity.audioService.isPaused())
						{
							activity.cacheService.setStatus(cacheKey, CacheState.PAUSED);
							dirty = true;
						}
					}
				}
			}
			}
			else
			{
			// Without a bound playback service only the flag-clearing part runs; downloads and
			// state changes are skipped.
			final int trackCount = activity.playlist.size();
			for (int currentIndex = 0; currentIndex < trackCount && !isCancelled(); currentIndex++)
			{
				final AudioItem audioItem = activity.playlist.getItem(currentIndex);
				if (audioItem != null)
				{
					final String cacheKey = audioItem.getUri();
					// Check if a cache entry exists.
					if (activity.cacheService.contains(cacheKey))
					{
						CacheItem cacheItem = activity.cacheService.getItem(cacheKey);
						// Clear the flag unless cache access is allowed for this entry.
						if (cacheItem.isFlagged() && !(allowCacheAccess && activity.cacheAccessAllowed(cacheKey)))
						{
							activity.cacheService.setFlag(cacheKey, false);
							dirty = true;
						}
					}
				}
			}
			}
			return Boolean.valueOf(dirty);
		}
		else
		{
			// A missing playlist or cache service yields false, so the adapter is left untouched.
			return false;
		}
	}
	
	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean dirty = (Boolean)result;
		if (!isCancelled() && dirty)
		{
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	
}
