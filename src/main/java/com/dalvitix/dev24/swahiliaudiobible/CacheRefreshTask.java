package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache state of the playlist items in line with the user settings
 * and the current playback state, and refreshes the list if anything changed.
 * A playback service is not needed to run this task.
 */
final class CacheRefreshTask extends AsyncTask<Object, Void, Object> {

	/**
	 * Must be set before execute(); doInBackground reads it without a null check.
	 */
	Audio41422 audio;
	
	@Override
	protected Object doInBackground(Object[] args) {
		
		// Set when any item's cache flag or state changes, not only when items are removed.
		boolean cacheItemsRemoved = false;

		// Without a playlist or cache service the task returns false and the list is not
		// refreshed.
		if (audio.playlist != null && audio.audioCacheService != null) {

			// Get user settings
			boolean keepCacheEnabled = NetworkPolicy.isStorageAvailable();
			boolean cacheInBackground = NetworkPolicy.isDownloadAllowed();

			// If there is an active playback service, check if it plays
			// the current playlist
			if (audio.audioService != null) {

				// Only when the service plays this very playlist can an item here be its current
				// item.
				boolean isCurrentPlaylist = audio.playlist
						.isSamePlaylist(audio.audioService.getPlaylist());

				// The item the service is on, if it plays this playlist
				AudioItem currentItem = isCurrentPlaylist ? audio.audioService
						.getCurrentItem() : AudioItem.empty();

				int itemCount = audio.playlist.size();
				// Cancellation is checked before each item, so a cancelled task stops partway and
				// keeps the changes made so far.
				for (int j = 0; j < itemCount && !isCancelled(); j++) {

					AudioItem currentPlaylistItem = audio.playlist.getItem(j);
					if (currentPlaylistItem != null) {

						String fileName = currentPlaylistItem.getUri();
						boolean isCurrentFile = AudioItem.isSame(currentPlaylistItem,
								currentItem);

						// If the cache service knows the item's file name,
						// check its state
						if (audio.audioCacheService.contains(fileName)) {
							// Items unknown to the cache service skip this block but can still
							// take the playback state below.
							CacheItem cacheItem = audio.audioCacheService
									.getItem(fileName);

							// Reset the cached flag unless the item is to be
							// kept cached
							if (cacheItem.isFlagged()) {
								// The cached flag is cleared unless keep-cache is on and this file
								// is marked to be kept.
								if (!keepCacheEnabled
										|| !audio.isTrackCached(
												fileName)) {
									audio.audioCacheService
											.setFlag(fileName, false);
									cacheItemsRemoved = true;
								}
							}
							CacheState cacheState = cacheItem.getState();

							// Start caching queued items in the background
							if (cacheInBackground
									&& cacheState == CacheState.QUEUED) {
								// Queued items without a non-empty download URL stay queued.
								if (currentPlaylistItem.isDownloadable()
										&& !audio.audioCacheService.isCached(currentPlaylistItem
												.getUri())) {
									audio.audioCacheService.download(
											currentPlaylistItem.getUri(),
											false, false);
								}
							}

							// Stop items marked as playing or streaming unless
							// this is the current item of the current playlist
							else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
									&& (!isCurrentPlaylist || !isCurrentFile)) {
								// PLAYING or STREAMING on any other item is stale and becomes
								// STOPPED.
								audio.audioCacheService
										.setStatus(fileName, CacheState.STOPPED);
								cacheItemsRemoved = true;
							}
						}

						// The current item of the current playlist takes the
						// state of the playback service
						if (isCurrentPlaylist && isCurrentFile) {
							// A service that is neither playing nor paused leaves the current
							// item's state as it is.
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService
											.setStatus(fileName,
													CacheState.STREAMING);
									cacheItemsRemoved = true;
								} else {
									audio.audioCacheService
											.setStatus(fileName, CacheState.PLAYING);
									cacheItemsRemoved = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService
										.setStatus(fileName, CacheState.PAUSED);
								cacheItemsRemoved = true;
							}
						}
					}
				}
			}

			// Without a playback service, only reset the cached flags
			else {
				// Without a playback service, playback states are left untouched.
				int itemCount = audio.playlist.size();
				for (int j = 0; j < itemCount && !isCancelled(); j++) {

					AudioItem currentPlaylistItem = audio.playlist.getItem(j);
					if (currentPlaylistItem != null) {

						String fileName = currentPlaylistItem.getUri();
						if (audio.audioCacheService.contains(fileName)) {
							CacheItem cacheItem = audio.audioCacheService
									.getItem(fileName);
							if (cacheItem.isFlagged()) {
								if (!keepCacheEnabled
										|| !audio.isTrackCached(
												fileName)) {
									audio.audioCacheService
											.setFlag(fileName, false);
									cacheItemsRemoved = true;
								}
							}
						}
					}
				}
			}
		}

		// True when anything changed; onPostExecute then refreshes the list.
		return Boolean.valueOf(cacheItemsRemoved);
	}

	@Override
	protected void onCancelled() {
		// Do nothing
	}

	@Override
	protected void onPostExecute(Object result) {
		// Get whether the cache contents changed in the background process
		Boolean success = (Boolean) result;

		// Refresh the list if anything changed and the task was not cancelled
		if (!isCancelled() && success.booleanValue()) {
			// Runs on the UI thread, so the adapter can be notified directly.
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

}
