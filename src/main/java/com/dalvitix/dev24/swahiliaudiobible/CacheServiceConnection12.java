/*
 * Binds the activity to the cache service. On connect it stores the service, marks it bound and
 * points it at its cache file. On disconnect it clears the bound flag and the activity's cache
 * state.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
   final Audio41440 activity;

   CacheServiceConnection12(Audio41440 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder, or this cast throws.
      ServiceBinder serviceBinder = (ServiceBinder)binder;
      activity.cacheService = (AudioCacheService)serviceBinder.getService();
      activity.cacheServiceBound = true;
      activity.cacheService.changeCacheFile("Audio41440_cache.dat");
      Audio41440.getSavedListIndex();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      activity.cacheServiceBound = false;
      Audio41440.clearCacheState(activity);
      Audio41440.getSavedListIndex();
   }
}
