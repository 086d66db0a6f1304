/*
 * Brings the cache entries of each playlist item on an Audio41448 screen into line with the
 * playback service in the background, and reports whether any entry changed. With the playback
 * service bound, it clears flags on entries not kept as downloads, starts downloads for queued
 * downloadable items when prefetching is allowed, stops entries still marked playing or streaming
 * that are no longer the current track, and marks the current track as streaming, playing or
 * paused. Without the service, only the flag pass runs. onPostExecute then redraws the list on the
 * UI thread if anything changed.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask22 extends AsyncTask {
		
	/**
	 * Must be set before execute(), because doInBackground uses it without a null check.
	 */
	Audio41448 activity;
	
	@Override
	protected final Object doInBackground(final Object... params) {
		// Set by each flag or status write; starting a download alone does not set it.
		boolean listUpdated = false;
		if (activity.playlist != null &&
				activity.cacheService != null) {
			// Both policy values are read once per run, so a policy change made mid-run takes
			// effect on the next run.
			final boolean keepCached = NetworkPolicy.isStorageAvailable();
			final boolean allowPrefetch = 
					NetworkPolicy.isDownloadAllowed();
			if (activity.audioService != null) {
				final boolean current = 
						activity.playlist.isSamePlaylist(
						activity.audioService.getPlaylist());
				// When current is false, currentAudioItem never decides a branch, because the stop
				// test is already true and the status block needs current.
				final AudioItem currentItem = 
						current ? 
						activity.audioService.getCurrentItem() : 
						AudioItem.empty();
				final int count =
						activity.playlist.size();
				// Cancellation is checked before each item, so a cancelled task stops between
				// items rather than mid-item.
				for (int i=0; 
						i<count && !isCancelled(); 
						i++) {
					final AudioItem item =
							activity.playlist.getItem(i);
					if (item != null) {
						final String id = item.getUri();
						final 
						boolean currentAudioItem =
						AudioItem.isSame(item, currentItem);
						if (activity.cacheService.
								contains(id)) {
							final CacheItem 
							cacheItem = 
							activity.cacheService.
							getItem(id);
							// Example: with storage unavailable, keepCached is false, so every
							// flagged entry loses its flag.
							if (cacheItem.isFlagged()) {
								// Drop the cached
								// copy unless it
								// is kept as a
								// download
								final boolean
								markedDownloaded =
								keepCached &&
		activity.isCached(id);
								if (!markedDownloaded) {
									activity.cacheService.
									setFlag(id, false);
									listUpdated = true;
								}
							}
							final CacheState
							cacheState =
							cacheItem.getState();
							// A queued item that is not downloadable, or is already cached, gets
							// no download call in this pass.
							if (allowPrefetch &&
				cacheState == CacheState.QUEUED) {
								if (item.isDownloadable() &&
									!activity.cacheService.isCached(item.getUri())) {
								activity.cacheService
								.download(item.getUri(),
	false, false);
}
} else if ((cacheState == CacheState.PLAYING ||
cacheState == CacheState.STREAMING) &&
(!current || !currentAudioItem)) {
								// Covers the case where the service has moved to another track or
								// another playlist while this entry still shows as active.
								activity.cacheService.
								setStatus(id, CacheState.STOPPED);
								listUpdated = true;
							}
						}
						// Not guarded by the contains check, so the current track's status is
						// written even if it had no cache entry before. A track that is neither
						// playing nor paused keeps its status.
						if (current && currentAudioItem) {
							if (activity.audioService.isPlaying()) {
					if (activity.audioService.isStreaming()) {
						activity.cacheService.setStatus(id,
							CacheState.STREAMING);
						listUpdated = true;
					} else {
						activity.cacheService.setStatus(id,
							CacheState.PLAYING);
						listUpdated = true;
					}
} else if (activity.audioService.isPaused()) {
	activity.cacheService.setStatus(id, CacheState.PAUSED);
	listUpdated = true;
}
}
}
}
} else {
	// Without the playback service no playback state is known, so only the flag pass runs.
	final int count = activity.playlist.size();
	for (int i=0; i<count && !isCancelled(); i++) {
		final AudioItem item = activity.playlist.getItem(i);
		if (item != null) {
			final String id = item.getUri();
			if (activity.cacheService.contains(id)) {
				final CacheItem cacheItem = 
						activity.cacheService.getItem(id);
				if (cacheItem.isFlagged()) {
	// Drop the cached copy unless it is kept
	// as a download
	final boolean markedDownloaded =
		keepCached && 
		activity.isCached(id);
	if (!markedDownloaded) {
		activity.cacheService.setFlag(id, false);
		listUpdated = true;
	}
}
}
}
}
}
} else if (activity.playlist != null) {
	final AudioCacheService service = activity.cacheService;
}
// Boxed so the untyped AsyncTask can pass it on to onPostExecute.
return new Boolean(listUpdated);
}

@Override
protected final void onCancelled() {
}

@Override
protected final void onPostExecute(final Object result) {
	final Boolean listUpdated = (Boolean) result;
	// A cancelled run skips the redraw. The adapter is looked up at this point and may still be
	// null.
	if (!isCancelled() && listUpdated) {
		final BaseAdapter adapter =
			(BaseAdapter) activity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}

}
