/*
 * Background task that reconciles the per-item cache records of an Audio41430 playlist and asks
 * the list to redraw when something changed. doInBackground runs off the UI thread, walks the
 * playlist once, writes flags and states into the cache service and may start downloads. It
 * returns a Boolean telling whether any flag or state was written. onPostExecute runs on the UI
 * thread and refreshes the list adapter only for a true result.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask
{

    Audio41430 audio;

    CacheRefreshTask4()
    {
        super();
    }

    // Brings the cache states of the playlist's items in line with the settings and the player
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        if (audio.playlist != null && audio.audioCacheService != null)
        {
            // Both policy values are read once per run, so every item in the pass is judged by the
            // same settings.
            boolean checkProtection = NetworkPolicy.isStorageAvailable();
            boolean autoCache = NetworkPolicy.isDownloadAllowed();
            if (audio.audioService != null)
            {
                // When the service is playing some other playlist, currentItem is
                // AudioItem.empty(), and every check below that uses isCurrentItem is also guarded
                // by isCurrentPlaylist.
                boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                // isCancelled is checked on each step, so a cancelled refresh stops partway
                // through the list.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUri();
                        boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                        if (audio.audioCacheService.contains(key))
                        {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            // A flag survives only when storage checking is on and
                            // Audio41430.isCached confirms the key; otherwise the flag is cleared
                            // and the pass counts as a change.
                            if (cacheItem.isFlagged() && !(checkProtection && Audio41430.isCached(audio, key)))
                            {
                                audio.audioCacheService.setFlag(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            if (autoCache && state == CacheState.QUEUED)
                            {
                                // Queued items are only started downloading here; starting a
                                // download does not set changed.
                                if (item.isDownloadable() && !audio.audioCacheService.isCached(item.getUri()))
                                    audio.audioCacheService.download(item.getUri(), false, false);
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                            {
                                // Example: the list shows item A as PLAYING, but the service has
                                // moved on to item B of this playlist; A is set to STOPPED here,
                                // and B gets PLAYING or STREAMING below.
                                audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written on every run while it is playing or
                        // paused, even when unchanged, so such runs always report a change and
                        // redraw the list.
                        if (isCurrentPlaylist && isCurrentItem)
                        {
                            if (audio.audioService.isPlaying())
                            {
                                if (audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without a bound player, only stale flags are cleared; cache states are left as
                // they are.
                int count = audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUri();
                        if (audio.audioCacheService.contains(key) && audio.audioCacheService.getItem(key).isFlagged()
                                && !(checkProtection && Audio41430.isCached(audio, key)))
                        {
                            audio.audioCacheService.setFlag(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if (audio.playlist != null)
            {
                AudioCacheService cacheService = audio.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // Only a true result from a task that was not cancelled refreshes the adapter; a null
        // adapter is skipped.
        Boolean changed = (Boolean)obj;
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
