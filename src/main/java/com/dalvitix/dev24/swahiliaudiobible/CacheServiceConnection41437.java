/*
 * Binds the activity to the cache service. On connect it stores the service, sets
 * cacheServiceBound and points the service at this activity's own cache file. On disconnect it
 * clears the bound flag and stops the playlist refresh task.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection41437 implements ServiceConnection {
    final Audio41437 audio;

    CacheServiceConnection41437(final Audio41437 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheServiceBound = true;

        // The file name is specific to this activity, so its cache records are kept apart from
        // those of the other audio activity.
        audio.cacheService.changeCacheFile("Audio41437_cache.dat");
        audio.getTrackNumber();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        audio.cacheServiceBound = false;
        audio.stopPlaylistRefreshTask();
        audio.getTrackNumber();
    }
}
