/*
 * Binds the activity to the cache service. On connect it stores the service, marks it bound and
 * switches it to a cache file named for this activity. On disconnect it clears the bound flag and
 * has the activity finish its cache-service handling.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
	final Audio41425 activity;

	CacheServiceConnection2(Audio41425 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;
		activity.cacheService.changeCacheFile("Audio41425_cache.dat");
		Audio41425.getServiceTag();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.cacheServiceBound = false;
		activity.finishCacheService();
		Audio41425.getServiceTag();
	}

}
