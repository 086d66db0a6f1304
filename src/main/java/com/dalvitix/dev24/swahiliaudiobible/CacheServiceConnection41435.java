/*
 * Stores the bound AudioCacheService on the Audio41435 activity, sets cacheReady, and switches the
 * cache to a data file of its own; disconnection only clears cacheReady.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection41435 implements ServiceConnection {
   final Audio41435 audio;

   CacheServiceConnection41435(Audio41435 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.audio.cacheReady = true;
      this.audio.cacheService.changeCacheFile("Audio41435_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.audio.cacheReady = false;
   }
}
