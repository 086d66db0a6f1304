/*
 * Connects an Audio41424 screen to AudioCacheService: on connect it stores the service, sets
 * serviceBound and points the service at this screen's cache file, and on disconnect it clears the
 * flag and cache state. Both paths then call Audio41424.getSavedPlaylistIndex.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Loads Audio41424_cache.dat as soon as the cache service binds. A disconnect marks it unbound and
 * resets cache state.
 */
final class CacheServiceConnection41424 implements ServiceConnection {
    final Audio41424 audio;

    CacheServiceConnection41424(Audio41424 pAudio) {
        audio = pAudio;
    }

    @Override
    public void onServiceConnected(ComponentName pName, IBinder pServiceBinder) {
        // The cast assumes the binder is a ServiceBinder; any other binder throws
        // ClassCastException.
        audio.cacheService = (AudioCacheService)((ServiceBinder)pServiceBinder).getService();
        audio.serviceBound = true;
        audio.cacheService.changeCacheFile("Audio41424_cache.dat");
        Audio41424.getSavedPlaylistIndex();
    }

    @Override
    public void onServiceDisconnected(ComponentName pName) {
        audio.serviceBound = false;
        audio.resetCacheState();
        Audio41424.getSavedPlaylistIndex();
    }
}
