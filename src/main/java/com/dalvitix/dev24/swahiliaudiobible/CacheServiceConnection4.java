/*
 * Receives the bind callbacks for the audio cache service and keeps Audio41428's audioCacheService
 * reference and cacheServiceBound flag in step with them.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio41428 audio;

    CacheServiceConnection4(Audio41428 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw.
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheServiceBound = true;
        // Selects Audio41428_cache.dat as the cache file right after the reference is stored and
        // the bound flag is raised.
        this.audio.audioCacheService.changeCacheFile("Audio41428_cache.dat");
        Audio41428.getSavedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // audioCacheService is not cleared here; only the bound flag changes before clearCacheBinding
        // runs.
        this.audio.cacheServiceBound = false;
        Audio41428.clearCacheBinding(this.audio);
        Audio41428.getSavedPosition();
    }
}
