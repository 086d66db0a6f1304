/*
 * Binds Radio62277 to the cache service. On connect it stores the service, sets cacheBound and
 * points the cache at the radio's own file; on disconnect it clears both fields.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles the connection of {@link Radio62277} to an {@link AudioCacheService}.
 */
final class RadioCacheServiceConnection implements ServiceConnection {

	private final Radio62277 radio;

	RadioCacheServiceConnection(Radio62277 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		// Get cache service
		AudioCacheService audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		radio.audioCacheService = audioCacheService;
		radio.cacheBound = true;

		// Each connect switches the cache to this fixed file name.
		audioCacheService.changeCacheFile("Radio62277_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.audioCacheService = null;
	}

}
