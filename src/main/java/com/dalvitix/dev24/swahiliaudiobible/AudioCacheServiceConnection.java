/*
 * Links an Audio41447 activity to AudioCacheService. On connect it stores the service from the
 * binder, raises listenerAttached and points the service at a fixed cache file. On disconnect it
 * lowers the flag and calls clearCacheBinding. Both callbacks end with
 * Audio41447.getSavedPosition().
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements
ServiceConnection {
	
	final Audio41447 activity;
	
	AudioCacheServiceConnection(final Audio41447 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(
	final ComponentName serviceName, final IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
		// throw ClassCastException.
		activity.audioCacheService =
		(AudioCacheService) ((ServiceBinder) service).getService();
		// listenerAttached is raised before the saved cache is loaded from the fixed file name.
		activity.listenerAttached = true;
		activity.audioCacheService.changeCacheFile("Audio41447_cache.dat");
		final Audio41447 this1 = activity;
		Audio41447.getSavedPosition();
	}
	
	@Override
	public final void onServiceDisconnected(
	final ComponentName serviceName) {
		// Cleared before clearCacheBinding runs on disconnect.
		activity.listenerAttached = false;
		Audio41447.clearCacheBinding(activity);
		final Audio41447 this1 = activity;
		Audio41447.getSavedPosition();
	}
}
