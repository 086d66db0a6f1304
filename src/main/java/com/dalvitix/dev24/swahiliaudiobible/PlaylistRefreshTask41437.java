/*
 * Background pass that reconciles the cache service's per-item records with the playlist and with
 * playback, then asks the list adapter to redraw if anything changed. doInBackground visits each
 * playlist item the cache service holds: it clears download flags that storage no longer backs,
 * starts downloads for queued items, resets leftover playing or streaming states to STOPPED, and
 * stamps the service's current item as streaming, playing or paused. The activity field has to be
 * set before execute(); onPostExecute runs on the UI thread and redraws only if the task was not
 * cancelled.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistRefreshTask41437 extends AsyncTask<Object, Integer, Object> {
    /**
     * Owning activity, read for its playlist, services and adapter; nothing here assigns it, so
     * the caller sets it before execute().
     */
    Audio41437 activity;
    
    @Override
    protected final Object doInBackground(Object... args) {
        // Set by every write to a flag or status in the cache service; the return value carries it
        // to onPostExecute.
        boolean changed = false;

        // Without both a playlist and a cache service there is nothing to reconcile, and the pass
        // returns false.
        if (activity.playlist != null && activity.cacheService != null) {
            // Read once per pass, so every item in this run is judged against the same storage and
            // download policy.
            final boolean storageAvailable = NetworkPolicy.isStorageAvailable();
            final boolean downloadAllowed = NetworkPolicy.isDownloadAllowed();

            if (activity.audioService != null) {
                // Playback state counts only when the service plays this same playlist; otherwise
                // the service's current item is not used.
                final boolean isSamePlaylist =
                    activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                final AudioItem currentItem = isSamePlaylist ?
                    activity.audioService.getCurrentItem() : AudioItem.empty();
        
                // count is read once, so items added during the pass are skipped; isCancelled() is
                // checked before each item, and writes already made stay.
                for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);

                    if (item != null) {
                        final String itemKey = item.getUri();
                        // The playback stamp below uses this for the current item whether or not
                        // the cache service already holds a record for it.
                        final boolean isCurrentItem = AudioItem.isSame(item, currentItem);

                        /* Update cache status */
                        if (activity.cacheService.contains(itemKey)) {
                            // Flag and state are read from this one record, while every write goes
                            // back through the service by key.
                            final CacheItem cacheItem = activity.cacheService.getItem(itemKey);

                            /* Clear stale download flag */
                            if (cacheItem.isFlagged() && !(storageAvailable && Audio41437.isCached(activity, itemKey))) {
                                // A flag survives only while storage is available and the item's
                                // file is cached.
                                activity.cacheService.setFlag(itemKey, false);
                                // Example: a flagged item with storage available but no cached
                                // file gives !(true && false), which is true, so the flag is
                                // cleared; with both true it keeps its flag.
                                changed = true;
                            }

                            /* Update status */
                            final CacheState status = cacheItem.getState();
                            // A queued item is pushed to download only when downloads are allowed.
                            // Otherwise it falls through to the stale check below and stays
                            // queued.
                            if (downloadAllowed && status == CacheState.QUEUED) {
                                /* Queued for streaming */
                                if (item.isDownloadable() && !activity.cacheService.isCached(item.getUri())) {
                                    /* Initiate successive download */
                                    activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) &&
                                    (!isSamePlaylist || !isCurrentItem)) {
                                /* Clear stale status */
                                activity.cacheService.setStatus(itemKey, CacheState.STOPPED);
                                // Only items that are not the service's current one reach this
                                // branch, so a track left PLAYING after playback moved on is reset
                                // to STOPPED.
                                changed = true;
                            }
                        }
    
                        /* Update current item playback status */
                        if (isSamePlaylist && isCurrentItem) {
                            // Streaming is tested inside playing, so a playing stream is stamped
                            // STREAMING and local playback PLAYING; a service neither playing nor
                            // paused leaves the status as it is.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(itemKey, CacheState.STREAMING);
                                    // changed is set even when the status was already the same, so
                                    // the adapter redraws on each pass while the current item
                                    // plays or is paused.
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(itemKey, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(itemKey, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service: only the stale flag cleanup runs, and statuses and downloads
                // are left untouched.
                for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++) {
                    final AudioItem item = activity.playlist.getItem(i);

                    if (item != null) {
                        final String itemKey = item.getUri();

                        /* Update cache status */
                        if (activity.cacheService.contains(itemKey)) {
                            final CacheItem cacheItem = activity.cacheService.getItem(itemKey);

                            /* Clear stale download flag */
                            if (cacheItem.isFlagged() && !(storageAvailable && Audio41437.isCached(activity, itemKey))) {
                                // Same rule as with a service bound: a flag stays only while
                                // storage is available and the item's file is cached.
                                activity.cacheService.setFlag(itemKey, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else if (activity.playlist != null) {
            if (activity.cacheService != null) {
            } else {
            }
        }

        // Boxed to fit the Object result type; onPostExecute unboxes it.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object args) {
        // The cast holds because doInBackground returns a Boolean on every path.
        final boolean changed = ((Boolean)args).booleanValue();

        // A cancelled task or a pass with no writes skips the redraw.
        if (!isCancelled() && changed) {
            final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();

            // Before the list has an adapter there is nothing to redraw.
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is undone on cancel: writes already made to the cache service remain.
     */
    @Override
    protected final void onCancelled() {
    }
}
