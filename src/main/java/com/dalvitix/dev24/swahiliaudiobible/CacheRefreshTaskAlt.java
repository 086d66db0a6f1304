/*
 * Runs the same cache reconciliation as the other refresh task, but for an Audio41425 activity,
 * whose cached check is a static call. The background pass clears stale flags and starts downloads
 * for queued items. When playback is bound, it also sets the current track to playing, streaming
 * or paused and stops other tracks left playing. On the UI thread the list adapter is notified
 * only when something changed and the task was not cancelled. The activity field has no
 * constructor and must be assigned before execute.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask
{
	Audio41425 activity;
	@Override
	protected final Object doInBackground(Object... params)
	{
		boolean needsUpdate = false;
		// A missing playlist or cache service skips all work and yields false.
		if (activity.playlist != null && activity.cacheService != null) {
			boolean wifiConnected = NetworkPolicy.isStorageAvailable();
			boolean allowDownload = NetworkPolicy.isDownloadAllowed();
			if (activity.audioService != null) {
				final boolean isPlaylistAudio = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// If the service is playing a different playlist, the empty item matches nothing
				// here, so no record counts as current.
				final AudioItem currentItem = isPlaylistAudio ? activity.audioService.getCurrentItem() : AudioItem.empty();
				final int size = activity.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					final AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						final boolean isCurrentItem = AudioItem.isSame(item, currentItem);
						if (activity.cacheService.contains(key)) {
							final CacheItem cacheItem = activity.cacheService.getItem(key);
							// Keeps a flag only when storage is available and the item is still
							// reported as cached.
							if (cacheItem.isFlagged() && !(wifiConnected && Audio41425.isCached(activity, key))) {
								activity.cacheService.setFlag(key, false);
								needsUpdate = true;
							}
							final CacheState state = cacheItem.getState();
							if (allowDownload && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !activity.cacheService.isCached(item.getUri())) {
									activity.cacheService.download(item.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// Stops stale playing or streaming records, meaning any that are
								// not the service's current track of this playlist.
								if (!isPlaylistAudio || !isCurrentItem) {
									activity.cacheService.setStatus(key, CacheState.STOPPED);
									needsUpdate = true;
								}
							}
						}
						if (isPlaylistAudio && isCurrentItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(key, CacheState.STREAMING);
									needsUpdate = true;
								} else {
									activity.cacheService.setStatus(key, CacheState.PLAYING);
									needsUpdate = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(key, CacheState.PAUSED);
								needsUpdate = true;
							}
						}
					}
				}
			} else { // service is either not bound or did not start
				final int size = activity.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					final AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						if (activity.cacheService.contains(key)) {
							final CacheItem cacheItem = activity.cacheService.getItem(key);
							if (cacheItem.isFlagged() && !(wifiConnected && Audio41425.isCached(activity, key))) {
								activity.cacheService.setFlag(key, false);
								needsUpdate = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(needsUpdate);
	}
	
	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		final Boolean needsUpdate = (Boolean) result;
		if (isCancelled()) return;
		if (needsUpdate) {
			// trigger a refresh
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
