/*
 * Background task that reconciles each playlist item with its cache service entry, and with the
 * playback service when one is bound. It clears stale cache flags, starts queued downloads, marks
 * entries that are no longer playing as stopped and copies the live playback state onto the active
 * item. It returns whether any flag or status was written. onPostExecute then refreshes the list
 * adapter only when something changed and the task was not cancelled. The player field must be set
 * before execute, because doInBackground reads it right away.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask<Object, Object, Object>
{
    /**
     * The result is true as soon as one setFlag or setStatus call is made. Starting a download
     * does not count as a change.
     */
    protected final Object doInBackground(Object aobj[])
    {
        boolean dataChanged = false;

        // The item loops stop early once the task is cancelled

        if ((player.playlist != null) && (player.audioCacheService != null))
        {
            // Get cache settings

            boolean keepCached = NetworkPolicy.isStorageAvailable();
            // Both policy values are read once per run, so a policy change during the loop takes
            // effect only on the next run.
            boolean autoDownload = NetworkPolicy.isDownloadAllowed();

            // If service bound, get state of active media file

            if (player.audioService != null)
            {
                // match tells whether the service is playing this same playlist. isActive only
                // matters together with match, so when the playlists differ every PLAYING or
                // STREAMING entry is stopped and none is mirrored.
                boolean match = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem activeItem = null;
                if (match)
                {
                    activeItem = player.audioService.getCurrentItem();
                }
                else
                {
                    activeItem = AudioItem.empty();
                }

                // Get number of items and loop through them...

                int itemCount = player.playlist.size();

                // The bound is read once before the loop. getItem may return null for an index,
                // and such items are skipped.
                for (int i = 0; (i < itemCount) && !isCancelled(); i++)
                {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null)
                    {
                        // Get item's identifier and check if it matches the active item

                        String identifier = item.getUri();
                        final boolean isActive = AudioItem.isSame(item, activeItem);

                        // Check if item(s) are cached

                        if (player.audioCacheService.contains(identifier))
                        {
                            // Get cached item

                            CacheItem cacheItem = player.audioCacheService.getItem(identifier);

                            // Clear the cache flag unless caching is enabled and the file is in use

                            if (cacheItem.isFlagged() && !(keepCached && player.isCached(identifier)))
                            {
                                // The flag survives only when both keepCached and player.isCached
                                // are true. For example, keepCached true with isCached false
                                // clears the flag and sets dataChanged.
                                player.audioCacheService.setFlag(identifier, false);
                                dataChanged = true;
                            }

                            // Initiate downloads (on queue) if downloads enabled

                            CacheState cacheState = cacheItem.getState();
                            // With downloads disabled, a QUEUED entry falls to the else branch.
                            // Since QUEUED is neither PLAYING nor STREAMING, nothing is changed
                            // for it.
                            if (autoDownload && (cacheState == CacheState.QUEUED))
                            {
                                if (item.isDownloadable() && !player.audioCacheService.isCached(item.getUri()))
                                {
                                    // The download starts only for downloadable items that the
                                    // service does not already hold as cached.
                                    player.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            else
                            {
                                // Mark items that are no longer the active one as stopped

                                if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                                {
                                    if (!match || !isActive)
                                    {
                                        player.audioCacheService.setStatus(identifier, CacheState.STOPPED);
                                        dataChanged = true;
                                    }
                                }
                            }
                        }

                        // Mirror the service's playback state on the active item

                        if (match && isActive)
                        {
                            // Playing and streaming gives STREAMING, playing without streaming
                            // gives PLAYING, paused gives PAUSED, and any other state leaves the
                            // entry unchanged. This step runs even when contains returned false
                            // for the identifier.
                            if (player.audioService.isPlaying())
                            {
                                if (player.audioService.isStreaming())
                                {
                                    player.audioCacheService.setStatus(identifier, CacheState.STREAMING);
                                    dataChanged = true;
                                }
                                else
                                {
                                    player.audioCacheService.setStatus(identifier, CacheState.PLAYING);
                                    dataChanged = true;
                                }
                            }
                            else
                                if (player.audioService.isPaused())
                                {
                                    player.audioCacheService.setStatus(identifier, CacheState.PAUSED);
                                    dataChanged = true;
                                }
                        }
                    }
                }
            }
            else
            {
                // If service is not bound, only clear cache flags as above

                int itemCount = player.playlist.size();

                // Without a bound playback service there is no active item to compare against, so
                // only the flag-clearing rule runs.
                for (int i = 0; (i < itemCount) && !isCancelled(); i++)
                {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null)
                    {
                        String identifier = item.getUri();
                        if (player.audioCacheService.contains(identifier))
                        {
                            // Get cached item

                            CacheItem cacheItem = player.audioCacheService.getItem(identifier);

                            // Clear the cache flag unless caching is enabled and the file is in use

                            if (cacheItem.isFlagged() && !(keepCached && player.isCached(identifier)))
                            {
                                player.audioCacheService.setFlag(identifier, false);
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
        }

        // The generic result type is Object, so the flag is boxed and unboxed again in
        // onPostExecute.
        return new Boolean(dataChanged);
    }

    /**
     * Changes already written to the cache service stay in place after a cancel; nothing is rolled
     * back.
     */
    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean dataChanged = (Boolean) obj;
        // The isCancelled check also covers a cancel that arrives after doInBackground has
        // finished.
        if (!isCancelled() && dataChanged)
        {
            // The list adapter must be a BaseAdapter or this cast fails. When there is no adapter
            // yet, the refresh is skipped.
            BaseAdapter listAdapter = (BaseAdapter) player.getListAdapter();
            if (listAdapter != null)
            {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    Audio41429 player;
}
