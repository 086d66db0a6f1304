/*
 * Binding callbacks that hand the cache service to an Audio41431 instance. On connect, the binder
 * is unwrapped, the bound flag is set and the cache file is switched before
 * Audio41431.getPlaybackPosition runs. On disconnect, the flag and the service are cleared and the
 * same call follows.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Tracks the cache-service binding. On connect it passes the cache file name to changeCacheFile.
 */
final class CacheServiceConnection6
    implements android.content.ServiceConnection
{

    final Audio41431 audio;

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.changeCacheFile("Audio41431_cache.dat");
        Audio41431.getPlaybackPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheServiceBound = false;
        Audio41431.clearCacheService(audio);
        Audio41431.getPlaybackPosition();
    }

    CacheServiceConnection6(Audio41431 audio41431)
    {
        audio = audio41431;
    }
}
