/*
 * Brings the cache service's per-entry states in line with playback on an AsyncTask worker thread.
 * It then refreshes the list on the main thread if anything changed. doInBackground walks the
 * activity's playlist and lifts protection flags that no longer hold. When a playback service is
 * bound, it also starts queued downloads, stops stale PLAYING or STREAMING entries and sets the
 * current item's live state. The Boolean result reaches onPostExecute, which notifies the adapter
 * unless the task was cancelled.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask41423 extends AsyncTask {
    Audio41423 audio;

    protected Object doInBackground(Object[] pUnusedParams) {
        boolean tAnythingChanged = false;
        // Without a playlist or a cache service, nothing is checked and false is returned.
        if (audio.playlist == null || audio.audioCacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService unusedCache = audio.audioCacheService;
            }
            return new Boolean(tAnythingChanged);
        }

        // Both policy values are read once per run, so a change during the loop only counts on the
        // next run.
        boolean tApCellular = NetworkPolicy.isStorageAvailable();
        boolean tAlwaysDown = NetworkPolicy.isDownloadAllowed();

        if (audio.audioService == null) {
            // Without a playback service only the protected flags are reconciled
            int tCount = audio.playlist.size();
            // Cancellation is checked before each item, so a cancelled task stops early and
            // returns what it changed so far.
            for (int i = 0; i < tCount && !isCancelled(); i++) {
                AudioItem tItem = audio.playlist.getItem(i);
                if (tItem != null) {
                    String tKey = tItem.getUri();
                    if (audio.audioCacheService.contains(tKey)) {
                        CacheItem tCT = audio.audioCacheService.getItem(tKey);
                        // Protection stays only while on cellular and isCached accepts the
                        // key; otherwise it is lifted.
                        if (tCT.isFlagged() && !(tApCellular && audio.isCached(tKey))) {
                            audio.audioCacheService.setFlag(tKey, false);
                            tAnythingChanged = true;
                        }
                    }
                }
            }
            return new Boolean(tAnythingChanged);
        }

        // Full cache reconciliation path
        boolean tSamePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
        // Items are compared with the service's current item only when both hold the same
        // playlist; otherwise they are compared with AudioItem.empty().
        AudioItem tCurrentItem = tSamePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();

        int tCount = audio.playlist.size();
        for (int i = 0; i < tCount && !isCancelled(); i++) {
            AudioItem tItem = audio.playlist.getItem(i);
            if (tItem == null) continue;

            String tKey = tItem.getUri();
            boolean tIsCurrent = AudioItem.isSame(tItem, tCurrentItem);

            if (audio.audioCacheService.contains(tKey)) {
                CacheItem tCT = audio.audioCacheService.getItem(tKey);
                if (tCT.isFlagged() && !(tApCellular && audio.isCached(tKey))) {
                    audio.audioCacheService.setFlag(tKey, false);
                    tAnythingChanged = true;
                }

                CacheState tCS = tCT.getState();
                // When downloads are allowed, a QUEUED entry is started only if its item is
                // downloadable and the cache service does not hold it yet.
                if (tAlwaysDown && tCS == CacheState.QUEUED) {
                    if (tItem.isDownloadable() && !audio.audioCacheService.isCached(tItem.getUri())) {
                        audio.audioCacheService.download(tItem.getUri(), false, false);
                    }
                } else if (tCS == CacheState.PLAYING || tCS == CacheState.STREAMING) {
                    // An entry still marked PLAYING or STREAMING that is not the service's current
                    // item becomes STOPPED. For example, after the service moves from item 1 to
                    // item 2, item 1 goes from PLAYING to STOPPED, and item 2 is set below.
                    if (!tSamePlaylist || !tIsCurrent) {
                        audio.audioCacheService.setStatus(tKey, CacheState.STOPPED);
                        tAnythingChanged = true;
                    }
                }
            }

            // While the service plays or is paused, the current item's state is rewritten on every
            // run, so the adapter is notified each time. When the service is neither playing nor
            // paused, the state is left as it was.
            if (tSamePlaylist && tIsCurrent) {
                if (audio.audioService.isPlaying()) {
                    if (audio.audioService.isStreaming()) {
                        audio.audioCacheService.setStatus(tKey, CacheState.STREAMING);
                        tAnythingChanged = true;
                    } else {
                        audio.audioCacheService.setStatus(tKey, CacheState.PLAYING);
                        tAnythingChanged = true;
                    }
                } else if (audio.audioService.isPaused()) {
                    audio.audioCacheService.setStatus(tKey, CacheState.PAUSED);
                    tAnythingChanged = true;
                }
            }
        }

        return new Boolean(tAnythingChanged);
    }

    protected void onPostExecute(Object result) {
        Boolean tChanged = (Boolean) result;
        // A cancelled task skips the refresh, even if it has already changed entries.
        if (!isCancelled() && tChanged.booleanValue()) {
            BaseAdapter tAdapter = (BaseAdapter) audio.getListAdapter();
            if (tAdapter != null) {
                tAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void onCancelled() {}
}
