/*
 * A background pass that brings each playlist item's cache entry in line with the playback
 * service, and reports whether any entry changed. It clears flags whose cached file is missing or
 * whose storage is unavailable, and starts downloads for queued entries when downloads are
 * allowed. Entries left as playing or streaming for a non-current item are set to stopped, and the
 * current item gets streaming, playing or paused status. Without a service only the flag check
 * runs. When something changed and the task was not cancelled, onPostExecute refreshes the list
 * adapter on the UI thread.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {
    /**
     * Has no constructor, so this must be assigned before execute; otherwise doInBackground throws
     * NullPointerException.
     */
    Audio41438 audio;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean changed;

        if ((audio.playlist != null) && (audio.audioCacheService != null))
        {
            // Storage availability and download permission are read once for the whole pass.
            boolean bool1 = NetworkPolicy.isStorageAvailable();
            boolean bool3 = NetworkPolicy.isDownloadAllowed();
            if (audio.audioService != null)
            {
                // only the list the service is playing has a current item
                boolean bool10 = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                // When the service plays a different list, bool10 is false, and that alone makes
                // every item non-current in the checks below.
                AudioItem localAudioItem2 = bool10 ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int i = audio.playlist.size();
                changed = false;
                // Stops early once cancellation is requested. Changes already made stay in place.
                for (int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem localAudioItem3 = audio.playlist.getItem(j);
                    if (localAudioItem3 != null)
                    {
                        String str1 = localAudioItem3.getUri();
                        boolean bool14 = AudioItem.isSame(localAudioItem3, localAudioItem2);
                        if (audio.audioCacheService.contains(str1))
                        {
                            CacheItem cacheItem = audio.audioCacheService.getItem(str1);
                            // A flag is kept only when storage is available and the cached file
                            // exists; otherwise it is cleared.
                            if (cacheItem.isFlagged() && !(bool1 && Audio41438.isCachedFileAvailable(audio, str1)))
                            {
                                audio.audioCacheService.setFlag(str1, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            if (bool3 && cacheState == CacheState.QUEUED)
                            {
                                // A download starts only for downloadable items that are not
                                // already cached.
                                if (localAudioItem3.isDownloadable() && !audio.audioCacheService.isCached(localAudioItem3.getUri()))
                                {
                                    audio.audioCacheService.download(localAudioItem3.getUri(), false, false);
                                }
                            }
                            else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!bool10 || !bool14))
                            {
                                // A playing or streaming status on any item other than the
                                // service's current one is reset to stopped.
                                audio.audioCacheService.setStatus(str1, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status is set from the service even when it has no
                        // cache entry. changed becomes true each time, even if the status was
                        // already the same.
                        if (bool10 && bool14)
                        {
                            if (audio.audioService.isPlaying())
                            {
                                if (audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setStatus(str1, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    audio.audioCacheService.setStatus(str1, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setStatus(str1, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without a bound service, only stale flags are cleared.
                int i = audio.playlist.size();
                changed = false;
                for (int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem localAudioItem = audio.playlist.getItem(j);
                    if (localAudioItem != null)
                    {
                        String str3 = localAudioItem.getUri();
                        if (audio.audioCacheService.contains(str3) && audio.audioCacheService.getItem(str3).isFlagged()
                                && !(bool1 && Audio41438.isCachedFileAvailable(audio, str3)))
                        {
                            audio.audioCacheService.setFlag(str3, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else
        {
            if (audio.playlist != null)
            {
                AudioCacheService localAudioCacheService = audio.audioCacheService;
            }
            // With no playlist or no cache service, nothing is checked and false is reported.
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object paramObject)
    {
        Boolean bClicked = (Boolean)paramObject;
        // Skips the refresh when the task was cancelled or nothing changed.
        if (!isCancelled() && bClicked)
        {
            // The adapter must be a BaseAdapter, or the cast throws ClassCastException. A null
            // adapter is skipped.
            BaseAdapter baseAdapter = (BaseAdapter)audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
