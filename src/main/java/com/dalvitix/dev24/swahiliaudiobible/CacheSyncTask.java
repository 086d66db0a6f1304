/*
 * Reconciles the cache entries of each playlist item with the network policy and, when bound, the
 * playback service. A background pass clears flags that no longer hold and queues downloads. It
 * resets play states for items other than the current one and sets the current item's state from
 * the service. The UI-thread step then refreshes the list adapter if anything was reported
 * changed.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * An AsyncTask which is used to synchronize the cache state of the playlist 
 * items with the playback service. It returns whether anything changed.
 */
final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
	
	/**
	 * No constructor assigns this, so it must be set before execute; doInBackground dereferences
	 * it at once.
	 */
	Audio41426 audio;
	
	@Override
	protected final Boolean doInBackground(Void... nothing) {
		boolean listChanged = false;
		// Without a playlist or a bound cache service nothing is touched and false is returned.
		if (audio.playlist == null || audio.audioCacheService == null) {
			if (audio.playlist != null) {
				AudioCacheService cache = audio.audioCacheService;
			}
			listChanged = false; 
		} else {
			// Both policy checks are read once per run, so a change during the loop is not seen
			// until the next sync.
			boolean streamingEnabled = NetworkPolicy.isStorageAvailable();
			boolean downloadingEnabled = NetworkPolicy.isDownloadAllowed();
			// With a playback service the full reconcile runs; the else branch below only clears
			// stale flags.
			if (audio.audioService != null) {
				boolean playlistsSame = 
						audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				AudioItem current;
				// The service's current item counts only when both hold the same playlist;
				// otherwise an empty item is compared, so isSame is tested against that
				// placeholder instead.
				if (playlistsSame) {
					current = audio.audioService.getCurrentItem();
				} else {
					current = AudioItem.empty();
				}
				final int LIST_SIZE = audio.playlist.size();
				for (int i = 0; i < LIST_SIZE; i++) {
					// Checked per item so a cancel stops the pass early; any changes already made
					// stay, but onPostExecute skips the refresh.
					if (isCancelled() == true) {
						break;
					}
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String key = item.getUri();
						boolean currentItem = AudioItem.isSame(item, current);
						boolean itemInCache = audio.audioCacheService.contains(key);
						if (itemInCache) {
							CacheItem cacheItem = audio.audioCacheService.getItem(key);
							boolean flagged = cacheItem.isFlagged();
							// A flag is kept only if storage is available and Audio41426.isCached
							// confirms the key. For example, with storage unavailable,
							// streamingEnabled is false, so inList is false and the flag is
							// cleared.
							boolean inList = (flagged && streamingEnabled && 
									Audio41426.isCached(audio, key));
							if (flagged && !inList) {
								audio.audioCacheService.setFlag(key, false);
								listChanged = true;
							}
							CacheState state = cacheItem.getState();
							// Queued items are downloaded only when downloads are allowed, the
							// item is downloadable and the cache service does not already hold it.
							if (downloadingEnabled && state == CacheState.QUEUED) {
								boolean downloadable = item.isDownloadable();
								boolean downloaded = downloadable && 
										audio.audioCacheService.isCached(item.getUri());
								if (downloadable && !downloaded) {
									audio.audioCacheService.download(
											item.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || 
									state == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on any item that is not the
								// service's current item of the same playlist is reset to STOPPED.
								if (!playlistsSame || !currentItem) {
									audio.audioCacheService.setStatus(key, 
											CacheState.STOPPED);
									listChanged = true;
								}
							}
						}
						// This runs even when the item has no cache entry; isStreaming picks
						// STREAMING over PLAYING. listChanged is set on every such call, even if
						// the state was already equal.
						if (playlistsSame && currentItem) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setStatus(key, 
											CacheState.STREAMING);
									listChanged = true;
								} else {
									audio.audioCacheService.setStatus(key, 
											CacheState.PLAYING);
									listChanged = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setStatus(key, 
										CacheState.PAUSED);
								listChanged = true;
							}
						}
					}
				}
				
				
			} else {
				// No playback service: only the flag check runs, with the same rule as above.
				final int LIST_SIZE = audio.playlist.size();
				for (int i = 0; i < LIST_SIZE; i++) {
					if (isCancelled() == true) {
						break;
					}
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String key = item.getUri();
						boolean itemInCache = audio.audioCacheService.contains(key);
						if (itemInCache) {
							boolean flagged = audio.audioCacheService.getItem(
									key).isFlagged();
							boolean inList = (flagged && streamingEnabled && 
									Audio41426.isCached(audio, key));
							if (flagged && !inList) {
								audio.audioCacheService.setFlag(key, false);
								listChanged = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(listChanged);
	}
	
	@Override
	protected final void onPostExecute(Boolean listChanged) {
		// Runs on the UI thread; the adapter is notified only for an uncancelled pass that
		// reported a change.
		if (!isCancelled() && listChanged == true) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected final void onCancelled() {}

}
