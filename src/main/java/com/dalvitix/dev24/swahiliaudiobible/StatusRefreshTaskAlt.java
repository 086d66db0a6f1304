/*
 * Background pass that reconciles the cache state of each playlist track with the playback service
 * and with policy, then refreshes the list on change. For every track it unflags entries that can
 * no longer stay flagged, requests downloads for queued ones, stops stale playing or streaming
 * marks and records the live state of the current track. With no playback service it only clears
 * flags. onPostExecute notifies the adapter only if the pass changed something and was not
 * cancelled.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class StatusRefreshTaskAlt extends AsyncTask {
	Audio41444 activity;

	@Override
	protected final void onCancelled() {

	}

	@Override
	protected final Object doInBackground(Object args[]) {
		boolean cacheStatusChanged = false;
		boolean deleteAllowed = false;
		boolean downloadAllowed = false;
		String currentFilename = "";

		// Returns false without any work if the playlist or the cache service is missing.
		if((activity.playlist != null) && (activity.cacheService != null)) {
			deleteAllowed = NetworkPolicy.isStorageAvailable();
			downloadAllowed = NetworkPolicy.isDownloadAllowed();
			
			if(activity.audioService != null) {
				boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// If the service holds a different playlist, comparing against AudioItem.empty()
				// makes isCurrentTrack false for every track here.
				AudioItem currentAudioItem = (isCurrentPlaylist) ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int it=0;
				int limit=activity.playlist.size();
				// The cancellation test before each item ends the loop early; any earlier status
				// writes are kept.
				while(!isCancelled() && (it < limit)) {
					AudioItem audioItem = activity.playlist.getItem(it);
					if(audioItem != null) {
						currentFilename =  audioItem.getUri();
						boolean isCurrentTrack = AudioItem.isSame(audioItem, currentAudioItem);
						if(activity.cacheService.contains(currentFilename)) {
							CacheItem cacheItem = activity.cacheService.getItem(currentFilename);
							if(cacheItem.isFlagged()) {
								// Unflags when storage is unavailable or the activity reports that
								// the file is not cached.
								if(!deleteAllowed || !activity.isCached(currentFilename)) {
									activity.cacheService.setFlag(currentFilename, false);
									cacheStatusChanged = true;
								}
							}
							CacheState status = cacheItem.getState();
							// Downloads are requested only for QUEUED entries that the service
							// does not already hold, and only when policy allows. When it does
							// not, the QUEUED status fails the else-if test too, so nothing
							// happens.
							if(downloadAllowed && (status == CacheState.QUEUED)) {
								if(audioItem.isDownloadable() && !activity.cacheService.isCached(audioItem.getUri())) {
									activity.cacheService.download(audioItem.getUri(), false, false);
								}
							}
							else if((status == CacheState.PLAYING) ||
							   (status == CacheState.STREAMING)) {
								// Any track that is not the service's current one loses a playing
								// or streaming mark and becomes STOPPED.
								if(!isCurrentPlaylist || !isCurrentTrack) {
									activity.cacheService.setStatus(currentFilename, CacheState.STOPPED);
									cacheStatusChanged = true;
								}
							}
						}
						// Applies to the current track whether or not it had a cache entry. A
						// service that is neither playing nor paused leaves the status untouched.
						if(isCurrentPlaylist && isCurrentTrack) {
							if(activity.audioService.isPlaying()) {
								if(activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(currentFilename, CacheState.STREAMING);
									cacheStatusChanged = true;
								}
								else {
									activity.cacheService.setStatus(currentFilename, CacheState.PLAYING);
									cacheStatusChanged = true;
								}
							}
							else if(activity.audioService.isPaused()) {
								activity.cacheService.setStatus(currentFilename, CacheState.PAUSED);
								cacheStatusChanged = true;
							}
						}
					}
					it++;
				}				
			}
			else {
				// With no playback service there is no current track to mark, so only the flag
				// pass runs.
				int numTracks = activity.playlist.size();
				for(int i=0; i < numTracks; i++) {
					if(isCancelled()) {
						break;
					}
					AudioItem audioItem = activity.playlist.getItem(i);
					if(audioItem != null) {
						currentFilename =  audioItem.getUri();
						if(activity.cacheService.contains(currentFilename)) {
							CacheItem cacheItem = activity.cacheService.getItem(currentFilename);
							if(cacheItem.isFlagged()) {
								if(!deleteAllowed || !activity.isCached(currentFilename)) {
									activity.cacheService.setFlag(currentFilename, false);
									cacheStatusChanged = true;
								}
							}
						}
					}
				}
			}
		}
		// Returned boxed through the raw AsyncTask result type.
		return Boolean.valueOf(cacheStatusChanged);
	}

	@Override
	protected final void onPostExecute(Object status) {
		Boolean cacheStatusChanged = (Boolean)status;
		// After cancellation the adapter is not notified, even if statuses were written.
		if(!isCancelled()) {
			if(cacheStatusChanged) {
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
