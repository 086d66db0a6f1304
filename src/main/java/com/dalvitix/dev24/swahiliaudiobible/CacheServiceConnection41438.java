/*
 * Binds the activity to the cache service. On connect it stores the service, sets cacheReady and
 * points the service at this activity's own cache file. On disconnect it clears the flag and stops
 * the playlist refresh task.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection41438 implements ServiceConnection {
    final Audio41438 audio;

    CacheServiceConnection41438(final Audio41438 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheReady = true;

        // The file name is specific to this activity, so its cache records are kept apart from
        // those of the other audio activity.
        audio.audioCacheService.changeCacheFile("Audio41438_cache.dat");
        audio.getTrackNumber();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        audio.cacheReady = false;
        audio.stopPlaylistRefreshTask();
        audio.getTrackNumber();
    }
}
