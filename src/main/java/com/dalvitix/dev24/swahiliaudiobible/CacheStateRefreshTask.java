/*
 * doInBackground walks every item of the screen's current playlist off the UI thread and compares
 * its cache entry with what the services report. It returns a Boolean that onPostExecute reads on
 * the UI thread to redraw the list. With the audio service bound it clears stale flags, starts
 * queued downloads, resets stale active states to STOPPED and marks the current item. Without it,
 * only flags are handled. Cancelling stops the loop at the next item and suppresses the redraw.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache flags and states of the playlist's items in line with the audio service.
final class CacheStateRefreshTask extends AsyncTask {
   /**
    * Must be set before execute, because doInBackground dereferences it without a null check.
    */
   Audio41435 audio;

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // The redraw is skipped for a false result and for a cancelled task, even if entries were
      // already changed.
      if(!this.isCancelled() && changed) {
         BaseAdapter listAdapter = (BaseAdapter)this.audio.getListAdapter();
         if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }

   }

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if(this.audio.currentPlaylist != null && this.audio.cacheService != null) {
         // A flag survives only when storage is available and isCached reports the item. Queued
         // downloads start only while downloads are allowed.
         boolean canDeleteCache = NetworkPolicy.isStorageAvailable();
         boolean canQueueDownloads = NetworkPolicy.isDownloadAllowed();
         if(this.audio.audioService != null) {
            boolean containsServicePlaylist = this.audio.currentPlaylist.isSamePlaylist(this.audio.audioService.getPlaylist());
            // When the screen shows another playlist, the empty item is compared instead. The
            // status branch further down also requires containsServicePlaylist.
            AudioItem currentItem = containsServicePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            int size = this.audio.currentPlaylist.size();
            changed = false;
            for(int i = 0; i < size && !this.isCancelled(); i++) {
               AudioItem item = this.audio.currentPlaylist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  boolean isCurrent = AudioItem.isSame(item, currentItem);
                  if(this.audio.cacheService.contains(id)) {
                     CacheItem cacheItem = this.audio.cacheService.getItem(id);
                     // Example: with storage unavailable, canDeleteCache is false, so a flagged
                     // entry loses its flag even when the item is cached.
                     if(cacheItem.isFlagged() && !(canDeleteCache && Audio41435.isCached(this.audio, id))) {
                        this.audio.cacheService.setFlag(id, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Without download permission a QUEUED entry drops to the next test and stays
                     // as it is, because it is neither PLAYING nor STREAMING.
                     if(canQueueDownloads && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !this.audio.cacheService.isCached(item.getUri())) {
                           this.audio.cacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!containsServicePlaylist || !isCurrent)) {
                        this.audio.cacheService.setStatus(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item follows the service: streaming takes precedence over plain
                  // playing. A service that is neither playing nor paused leaves the status
                  // unchanged.
                  if(containsServicePlaylist && isCurrent) {
                     if(this.audio.audioService.isPlaying()) {
                        if(this.audio.audioService.isStreaming()) {
                           this.audio.cacheService.setStatus(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.audio.cacheService.setStatus(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.audio.audioService.isPaused()) {
                        this.audio.cacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no audio service no item can be current, so only the flag rule applies.
            int size = this.audio.currentPlaylist.size();
            changed = false;
            for(int i = 0; i < size && !this.isCancelled(); i++) {
               AudioItem item = this.audio.currentPlaylist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  if(this.audio.cacheService.contains(id) && this.audio.cacheService.getItem(id).isFlagged() && !(canDeleteCache && Audio41435.isCached(this.audio, id))) {
                     this.audio.cacheService.setFlag(id, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.audio.currentPlaylist != null) {
            AudioCacheService service = this.audio.cacheService;
         }

         changed = false;
      }

      // Boxed because onPostExecute receives an Object and casts it back to Boolean.
      return new Boolean(changed);
   }
}
