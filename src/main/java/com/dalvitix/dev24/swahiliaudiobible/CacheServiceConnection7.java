/*
 * Binds the cache service to Audio41432: on connect it stores the service, marks it bound and
 * selects the activity's own cache file; on disconnect it clears the flag and the cache
 * connection.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

	final Audio41432 activity;

	CacheServiceConnection7(Audio41432 audio41432) {
		this.activity = audio41432;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {

		ServiceBinder binder = (ServiceBinder)service;

		activity.audioCacheService = (AudioCacheService) binder.getService();
		activity.cacheServiceBound = true;

		// This runs after the field is set, because the call goes through
		// activity.audioCacheService.
		activity.audioCacheService.changeCacheFile("Audio41432_cache.dat");

		activity.getPlaylistId();
	}

	/**
	 * cacheServiceBound is cleared before clearCacheConnection runs.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		Audio41432.clearCacheConnection(activity);
		activity.getPlaylistId();
	}

}
