/*
 * Reconciles the cache entries for the activity's playlist with the files on storage and with the
 * playback service, off the main thread, then refreshes the list. doInBackground walks the
 * playlist one item at a time. It clears flags whose files are gone, starts downloads for queued
 * items and writes playback states into the cache service. Its Boolean result tells onPostExecute
 * whether to call notifyDataSetChanged on the list adapter.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {
   /**
    * Must be assigned before the task runs, because doInBackground reads the playlist and both
    * services through it without checking it for null.
    */
   Audio41439 activity;

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // No refresh happens for a cancelled task, or when nothing changed.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      // With no playlist or no cache service there is nothing to reconcile, and the task reports
      // no change.
      if(this.activity.playlist != null && this.activity.audioCacheService != null) {
         boolean storageAvailable = NetworkPolicy.isStorageAvailable();
         boolean downloadAllowed = NetworkPolicy.isDownloadAllowed();
         int count;
         int index;
         boolean updated;
         if(this.activity.audioService != null) {
            boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            // When the service is playing some other playlist, no item here can be current, so
            // each item is compared against an empty item.
            if(samePlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            count = this.activity.playlist.size();
            index = 0;

            // Cancellation is checked before each item, so a cancelled run stops early and returns
            // whatever it has updated so far.
            for(updated = false; index < count && !this.isCancelled(); ++index) {
               AudioItem item = this.activity.playlist.getItem(index);
               if(item != null) {
                  String id = item.getUri();
                  boolean isCurrent = AudioItem.isSame(item, currentItem);
                  if(this.activity.audioCacheService.contains(id)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getItem(id);
                     if(cacheItem.isFlagged()) {
                        boolean fileAvailable = false;
                        // When storage is unavailable, the file counts as missing, so the flag is
                        // cleared even though the file may still exist.
                        if(storageAvailable) {
                           boolean fileExists = this.activity.isTrackCached(id);
                           fileAvailable = false;
                           if(fileExists) {
                              fileAvailable = true;
                           }
                        }

                        if(!fileAvailable) {
                           this.activity.audioCacheService.setFlag(id, false);
                           updated = true;
                        }
                     }

                     CacheState state = cacheItem.getState();
                     // A queued item is downloaded only when downloads are allowed, the item is
                     // downloadable and it is not yet cached. Otherwise a PLAYING or STREAMING
                     // entry is reset to STOPPED unless it is the current item of the same
                     // playlist.
                     if(downloadAllowed && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !this.activity.audioCacheService.isCached(item.getUri())) {
                           this.activity.audioCacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                        updated = true;
                     }
                  }

                  // This runs after the reset above and outside the contains check, so the current
                  // item ends each pass with the service's state. updated turns true on every run
                  // while the item plays or is paused, even when the state did not change.
                  if(samePlaylist && isCurrent) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                           updated = true;
                        } else {
                           this.activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                           updated = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                        updated = true;
                     }
                  }
               }
            }
         } else {
            // Without a playback service only the flag check runs, and playback states are left
            // untouched.
            count = this.activity.playlist.size();
            index = 0;

            for(updated = false; index < count && !this.isCancelled(); ++index) {
               AudioItem item = this.activity.playlist.getItem(index);
               if(item != null) {
                  String id = item.getUri();
                  if(this.activity.audioCacheService.contains(id) && this.activity.audioCacheService.getItem(id).isFlagged()) {
                     boolean fileAvailable = false;
                     if(storageAvailable) {
                        boolean fileExists = this.activity.isTrackCached(id);
                        fileAvailable = false;
                        if(fileExists) {
                           fileAvailable = true;
                        }
                     }

                     if(!fileAvailable) {
                        this.activity.audioCacheService.setFlag(id, false);
                        updated = true;
                     }
                  }
               }
            }
         }

         changed = updated;
      } else {
         if(this.activity.playlist != null) {
            AudioCacheService service = this.activity.audioCacheService;
         }

         changed = false;
      }

      return Boolean.valueOf(changed);
   }
}
