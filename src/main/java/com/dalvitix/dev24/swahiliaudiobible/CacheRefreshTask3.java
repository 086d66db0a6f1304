/*
 * Reconciles the cache service's per-item records with the playlist and the playback service on a
 * background thread, then redraws the list on the UI thread if any record was written.
 * doInBackground reads the playlist, audioCacheService and audioService fields of the audio
 * screen. Without a playback service it only clears flags. With one, it also starts queued
 * downloads, stops stale playing or streaming states and copies the live state of the current item
 * into its record. The Boolean it returns says whether anything was written, and onPostExecute
 * uses it to decide whether to notify the adapter.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
    /**
     * Screen whose playlist, services and adapter this task reads and updates. There is no
     * constructor, so it must be assigned before execute, because doInBackground dereferences it
     * at once.
     */
    Audio41428 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        int count;
        // Without both a playlist and a cache service there is nothing to reconcile, so the task
        // reports no change and the adapter is left alone.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            AudioCacheService audioCacheService;
            if (this.audio.playlist != null) {
                audioCacheService = this.audio.audioCacheService;
            }
            return new Boolean(false);
        }
        // Both policy values are read once per run, so every item in this pass is judged against
        // the same answers.
        boolean clearWifiRequired = NetworkPolicy.isStorageAvailable();
        boolean downloadWifiRequired = NetworkPolicy.isDownloadAllowed();
        if (this.audio.audioService != null) {
            // currentlyPlaying is the service's current item only when the service holds this same
            // playlist; otherwise it is AudioItem.empty(). Either way, itemIsCurrentlyPlaying is
            // acted on only together with currentPlaylistPlaying further down.
            boolean currentPlaylistPlaying = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
            AudioItem currentlyPlaying = currentPlaylistPlaying ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            count = this.audio.playlist.size();
            boolean changed = false;
            int index = 0;
            // count is read once before the loop, so entries added during the pass are not
            // visited. isCancelled is checked before each item, so a cancel stops between items
            // and keeps the writes made so far.
            while (index < count && !isCancelled()) {
                AudioItem audioItem = this.audio.playlist.getItem(index);
                // Null playlist entries are skipped without touching the cache.
                if (audioItem != null) {
                    String itemKey = audioItem.getUri();
                    boolean itemIsCurrentlyPlaying = AudioItem.isSame(audioItem, currentlyPlaying);
                    if (this.audio.audioCacheService.contains(itemKey)) {
                        CacheItem cacheItem = this.audio.audioCacheService.getItem(itemKey);
                        CacheState itemState;
                        // A flag clears unless wifi is required for clearing and isCached
                        // reports true for the key.
                        if (cacheItem.isFlagged() && (!clearWifiRequired || !this.audio.isCached(itemKey))) {
                            this.audio.audioCacheService.setFlag(itemKey, false);
                            changed = true;
                        }
                        itemState = cacheItem.getState();
                        // Under the download policy, a QUEUED item is passed to download only if
                        // it is downloadable and not yet cached. This branch never sets changed,
                        // so starting downloads alone does not redraw the list.
                        if (downloadWifiRequired && itemState == CacheState.QUEUED) {
                            if (audioItem.isDownloadable() && !this.audio.audioCacheService.isCached(audioItem.getUri())) {
                                this.audio.audioCacheService.download(audioItem.getUri(), false, false);
                            }
                        } else if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!currentPlaylistPlaying || !itemIsCurrentlyPlaying)) {
                            // A record left as PLAYING or STREAMING is reset to STOPPED unless it
                            // belongs to the current item of the playlist the service holds. For
                            // example, after a track change, the previous track's record is
                            // stopped here.
                            this.audio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item's record is then overwritten with the service's live state:
                    // STREAMING or PLAYING while playing, PAUSED while paused. Any other state
                    // leaves the record as set above. This block runs even when contains(itemKey)
                    // was false.
                    if (currentPlaylistPlaying && itemIsCurrentlyPlaying) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.audio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
                index++;
            }
            return new Boolean(changed);
        }
        // With no playback service only the flag pass runs, so no downloads start and no playing
        // states are changed.
        count = this.audio.playlist.size();
        boolean changed = false;
        int index = 0;
        while (index < count && !isCancelled()) {
            AudioItem audioItem = this.audio.playlist.getItem(index);
            if (audioItem != null) {
                String itemKey = audioItem.getUri();
                if (this.audio.audioCacheService.contains(itemKey) && this.audio.audioCacheService.getItem(itemKey).isFlagged()
                        && (!clearWifiRequired || !this.audio.isCached(itemKey))) {
                    this.audio.audioCacheService.setFlag(itemKey, false);
                    changed = true;
                }
            }
            index++;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Every return in doInBackground is a Boolean, so this cast and the unboxing below hold.
        Boolean changed = (Boolean) result;
        // Only a run that wrote to the cache and was not cancelled redraws the list.
        if (!isCancelled() && changed) {
            // The cast requires the screen's adapter to be a BaseAdapter; a null adapter is
            // tolerated below.
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
