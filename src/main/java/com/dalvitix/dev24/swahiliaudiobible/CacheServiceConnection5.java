/*
 * Links Audio41429 to the audio cache service: a connect stores the service, sets playerActive and
 * selects this screen's cache file, and a disconnect clears playerActive and calls
 * onCacheServiceLost.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection
{
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder)
    {
        // A binder that is not a ServiceBinder makes this cast throw ClassCastException.
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        player.audioCacheService = (AudioCacheService) serviceBinder.getService();
        player.playerActive = true;

        AudioCacheService cacheService = player.audioCacheService;
        // The cache file is chosen straight after the service is stored, so the screen's cache
        // operations go to its own file and not to another screen's.
        cacheService.changeCacheFile("Audio41429_cache.dat");

        player.getStartPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // playerActive goes false before onCacheServiceLost, so that method already sees the
        // service as unbound.
        player.playerActive = false;
        player.onCacheServiceLost();
        player.getStartPosition();
    }

    CacheServiceConnection5(Audio41429 audio41429)
    {
        player = audio41429;
    }

    final Audio41429 player;
}
