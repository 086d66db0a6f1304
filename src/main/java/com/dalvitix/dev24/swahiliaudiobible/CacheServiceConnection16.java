/*
 * Binds Audio41448 to its cache service. On connect it takes the service from the binder, marks
 * the state ready and switches the service to this screen's cache file. On disconnect it clears
 * the ready mark and releases the binding.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements
ServiceConnection {
	
	final Audio41448 activity;
	
	CacheServiceConnection16(final Audio41448 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(
	final ComponentName serviceName, final IBinder service) {
		// The binder is cast to ServiceBinder, so this connection works only with a service that
		// returns one.
		activity.cacheService =
		(AudioCacheService) ((ServiceBinder) service).getService();
		activity.stateReady = true;
		// Sets which named cache file the service works with for this screen.
		activity.cacheService.changeCacheFile("Audio41448_cache.dat");
		final Audio41448 this1 = activity;
		Audio41448.getSavedPosition();
	}
	
	@Override
	public final void onServiceDisconnected(
	final ComponentName serviceName) {
		activity.stateReady = false;
		Audio41448.clearCacheBinding(activity);
		final Audio41448 this1 = activity;
		Audio41448.getSavedPosition();
	}
}
