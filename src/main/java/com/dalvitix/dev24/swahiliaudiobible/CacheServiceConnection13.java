/*
 * Binds the activity to the cache service. On connect it stores the service, sets cacheBound and
 * points the service at the Audio41441_cache.dat file; on disconnect it clears cacheBound and
 * tells the activity the service was lost.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection
{
	final Audio41441 activity;
	
	CacheServiceConnection13(Audio41441 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder serviceBinder)
	{
		activity.cacheService = (AudioCacheService)((ServiceBinder)serviceBinder).getService();
		activity.cacheBound = true;
		activity.cacheService.changeCacheFile("Audio41441_cache.dat");
		Audio41441.loadPlaybackMode();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.cacheBound = false;
		activity.onCacheServiceLost();
		Audio41441.loadPlaybackMode();
	}
}
