/*
 * Connects Audio41439 to the cache service. On connect it stores the service, marks it ready and
 * switches it to the "Audio41439_cache.dat" file. On disconnect it clears both. Each callback then
 * calls getSelectedIndex.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
    final Audio41439 audio;

    CacheServiceConnection11(Audio41439 paramAudio41439)
    {
        audio = paramAudio41439;
    }

    @Override
    public final void onServiceConnected(ComponentName serviceComponentName, IBinder service)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService, or these casts throw
        // ClassCastException.
        Object localObject = ((ServiceBinder)service).getService();
        AudioCacheService audioCacheService = (AudioCacheService)localObject;
        audio.audioCacheService = audioCacheService;
        audio.serviceReady = true;
        String str1 = "Audio41439_cache.dat";
        // The file is switched after the field is set, so the service is already reachable through
        // audio when the switch happens.
        audio.audioCacheService.changeCacheFile(str1);
        audio.getSelectedIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName serviceComponentName)
    {
        audio.serviceReady = false;
        audio.audioCacheService = null;
        audio.getSelectedIndex();
    }
}
