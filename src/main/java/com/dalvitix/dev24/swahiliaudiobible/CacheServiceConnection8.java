/*
 * Follows the same cache binding flow for Audio41433, using the serviceReady flag and static
 * helpers on the activity class.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8
implements ServiceConnection
{

    final Audio41433 activity;

    CacheServiceConnection8(Audio41433 audio41433)
    {
        activity = audio41433;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The bound service must return a ServiceBinder, or this cast throws ClassCastException.
        ServiceBinder binder = (ServiceBinder)service;
        activity.audioCacheService = (AudioCacheService)binder.getService();
        activity.serviceReady = true;
        // Each activity passes its own file name here, so Audio41433 and Audio41432 name different
        // cache files.
        activity.audioCacheService.changeCacheFile("Audio41433_cache.dat");
        Audio41433.getPlaylistId();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceReady = false;
        Audio41433.clearCacheConnection(activity);
        Audio41433.getPlaylistId();
    }
}
