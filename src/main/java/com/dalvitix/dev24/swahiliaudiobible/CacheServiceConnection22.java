/*
 * Binds Audio41430 to the audio cache service: on connect it stores the service, sets serviceFlag
 * and points the service at this screen's own cache file, and on disconnect it clears the flag and
 * lets the player react to the loss.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection
{
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder)
    {
        // The binder must be a ServiceBinder or this cast throws ClassCastException.
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        player.audioCacheService = (AudioCacheService) serviceBinder.getService();
        player.serviceFlag = true;

        AudioCacheService cacheService = player.audioCacheService;
        // The cache file is switched right after binding, so later cache reads and writes from
        // this screen use its own file.
        cacheService.changeCacheFile("Audio41430_cache.dat");

        player.getStartPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // The flag is cleared before onCacheServiceLost runs, so that handler sees the service as
        // gone.
        player.serviceFlag = false;
        player.onCacheServiceLost();
        player.getStartPosition();
    }

    CacheServiceConnection22(Audio41430 audio41429)
    {
        player = audio41429;
    }

    final Audio41430 player;
}
