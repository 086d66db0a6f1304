package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles connection to an {@link AudioCacheService} for {@link Audio41423}.
 */
final class CacheServiceConnectionSecondary implements ServiceConnection {

	private final Audio41423 audio;

	CacheServiceConnectionSecondary(Audio41423 audio) {
		this.audio = audio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		// Get cache service
		AudioCacheService audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		// Stored and marked bound before the cache file is switched, so the activity already sees a
		// bound cache.
		audio.audioCacheService = audioCacheService;
		audio.cacheServiceBound = true;

		audioCacheService
				.changeCacheFile("Audio41423_cache.dat");

		Audio41423.getSavedPosition();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceBound = false;
		// cacheServiceBound is already false while the binding is cleared.
		Audio41423.clearCacheBinding(audio);

		Audio41423.getSavedPosition();
	}

}
