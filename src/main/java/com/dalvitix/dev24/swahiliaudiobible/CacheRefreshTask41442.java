/*
 * Brings the cache service's per-item records in line with the playlist and the playback service,
 * then redraws the list if anything changed. doInBackground runs off the UI thread. It clears
 * stale flags, starts queued downloads when policy allows, resets items that are no longer current
 * to stopped, and marks the current item as playing, streaming or paused. It returns whether the
 * list changed, and onPostExecute on the UI thread tells the adapter. The audio field must be set
 * before execute.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask41442 extends AsyncTask<Object, Object, Object> {
	
	/**
	 * Assigned by the caller before execute; doInBackground dereferences it without a null check.
	 */
	Audio41442 audio;

	@Override
	protected final Object doInBackground(Object... arg0) {
		// Set by any change to a cache record, and passed to onPostExecute as the task result.
		boolean needListRefresh = false;
		
		if (this.audio.playlist != null && this.audio.audioCacheService != null) {
			// Both policies are read once, so every item in the loop is judged by the same values.
			boolean keepCached = NetworkPolicy.isStorageAvailable();
			boolean autoDownload = NetworkPolicy.isDownloadAllowed();
			
			if (this.audio.audioService != null) {
				// When the service is playing another playlist, an empty item stands in as the
				// current one.
				boolean isSamePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
				AudioItem currentItem = isSamePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.audio.playlist.size();
				// Cancellation stops the loop early, but the partial result is still returned.
				for (int index = 0 ; index < count && !this.isCancelled() ; ++index) {
					AudioItem item = this.audio.playlist.getItem(index);
					if (item != null) {
						String cacheKey = item.getUri();
						boolean isCurrent = AudioItem.isSame(item, currentItem);
						if (this.audio.audioCacheService.contains(cacheKey)) {
							CacheItem cacheItem = this.audio.audioCacheService.getItem(cacheKey);
							// A flag is cleared unless storage is available and the file is still
							// cached. For example, keepCached false clears every flagged item.
							if (cacheItem.isFlagged() 
								&& !(keepCached && this.audio.isFileCached(cacheKey))) {
								this.audio.audioCacheService.setFlag(cacheKey, false);
								needListRefresh = true;							
							}
							CacheState state = cacheItem.getState();
							// Queued items download only when the item is downloadable and not yet
							// cached. Otherwise, items shown as playing or streaming revert to
							// stopped unless they are the service's current item.
							if (autoDownload && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !this.audio.audioCacheService.isCached(item.getUri()))
									this.audio.audioCacheService.download(item.getUri(), false, false);
							} else {
								if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
									if (!isSamePlaylist || !isCurrent) {
										this.audio.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
										needListRefresh = true;
									}
								}
							}
						}
						// This runs whether or not the cache already holds the key.
						if (isSamePlaylist && isCurrent) {
							if (this.audio.audioService.isPlaying()) {
								if (this.audio.audioService.isStreaming()) 
									this.audio.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
								else
									this.audio.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
								needListRefresh = true;
							} else  if (this.audio.audioService.isPaused()) {
								this.audio.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
								needListRefresh = true;
							}
						}
					}
				} // endfor
			} else {
				// without the audio service there is no current item
				int count = this.audio.playlist.size();
				for (int index = 0 ; index < count && !this.isCancelled() ; ++index) {
					AudioItem item = this.audio.playlist.getItem(index);
					if (item != null) {
						String cacheKey = item.getUri();
						if (this.audio.audioCacheService.contains(cacheKey)) {
							CacheItem cacheItem = this.audio.audioCacheService.getItem(cacheKey);
							if (cacheItem.isFlagged() 
								&& !(keepCached && this.audio.isFileCached(cacheKey))) {
								this.audio.audioCacheService.setFlag(cacheKey, false);
								needListRefresh = true;							
							}
						}
					}
				} // endfor
			} // endif
		} // endif
		// Boxed so that onPostExecute can cast the Object result back to Boolean.
		return new Boolean(needListRefresh);
	}
	
	@Override
	protected final void onCancelled() {

	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean needListRefresh = (Boolean)result;
		// A cancelled task skips the redraw even if records changed.
		if (!this.isCancelled() && needListRefresh) {
			BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
