/*
 * Brings the cache entries of the Audio41446 screen's playlist in line with playback and download
 * state, off the UI thread, and refreshes the list when anything changed. doInBackground walks
 * each playlist item. It clears finished flags, starts queued downloads, and sets playing,
 * streaming, paused or stopped states from the audio service. Without a service it touches only
 * the flags. Its boolean result reaches onPostExecute on the UI thread, which notifies the
 * adapter.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistLoadTask extends AsyncTask<Object, Object, Boolean> {
	
	/**
	 * Must be assigned before execute, because doInBackground reads it without a null check.
	 */
	Audio41446 audio;
	
	@Override
	protected Boolean doInBackground(Object ... params) {
		boolean changed = false;

		if (audio.playlist != null && audio.cacheService != null) {
			// Both policies are read once per run, so a change during the loop takes effect only
			// on the next run.
			boolean autodelete = NetworkPolicy.isStorageAvailable();
			boolean queuecache = NetworkPolicy.isDownloadAllowed();
			
			if (audio.audioService != null) {
				boolean playingthislist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				// When the service plays another playlist, the empty item matches no entry, so
				// every PLAYING or STREAMING entry here is set to STOPPED.
				AudioItem playingitem = playingthislist ? audio.audioService.getCurrentItem() : AudioItem.empty();
				int size = audio.playlist.size();
				
				// isCancelled is checked per item, so a cancel stops the walk midway and keeps any
				// changes already made.
				for (int i = 0; i < size && !isCancelled(); i++) {
					final AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						final String filename = item.getUri();
						final boolean isplayingitem = AudioItem.isSame(item, playingitem);
						if (audio.cacheService.contains(filename)) {
							
							// Finished entries are invalidated unless auto-delete applies to an active track
							final CacheItem cacheItem = audio.cacheService.getItem(filename);
							final boolean isfinished = cacheItem.isFlagged();
							if (isfinished) {
								final boolean isoldtrack = autodelete && audio.isTrackCached(filename);
								if (!isoldtrack) {
									audio.cacheService.setFlag(filename, false);
									changed = true;
								}
							}
							
							// Queued entries are started when queued caching is on; others lose a stale playing state
							final CacheState state = cacheItem.getState();
							if (queuecache && state == CacheState.QUEUED) {
								final boolean isnexttrack = item.isDownloadable();
								final boolean isstarted = audio.cacheService.isCached(item.getUri());
								if (isnexttrack && !isstarted) {
									final String nextfilename = item.getUri();
									audio.cacheService.download(nextfilename, false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								if (!playingthislist || !isplayingitem) {
									audio.cacheService.setStatus(filename, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// The status is written on every run even if unchanged, so a playing or
						// paused current item always yields changed and a list refresh.
						if (playingthislist && isplayingitem) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(filename, CacheState.STREAMING);
									changed = true;
								} else {
									audio.cacheService.setStatus(filename, CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setStatus(filename, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}			
			} else {
				// Without a bound service the playback states are left as they are, and only
				// finished flags are checked.
				int size = audio.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					final AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						final String filename = item.getUri();

						if (audio.cacheService.contains(filename)) {
							
							// Finished entries are invalidated unless auto-delete applies to an active track
							CacheItem cacheItem = audio.cacheService.getItem(filename);
							boolean isfinished = cacheItem.isFlagged();
							if (isfinished) {
								boolean oldtrack = autodelete && audio.isTrackCached(filename);
								if (!oldtrack) {
									audio.cacheService.setFlag(filename, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		return changed;
	}
	
	@Override
	protected void onCancelled() {
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// A cancelled task never touches the adapter, even if it had already changed entries.
		if (isCancelled()) return;
		boolean changed = result;
		if (changed) {
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null) { 
				adapter.notifyDataSetChanged();
			}
		}
	}
}
