package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles connection to an {@link AudioCacheService}.
 */
final class CacheServiceConnection implements ServiceConnection {

	private final Audio41422 audio;

	CacheServiceConnection(Audio41422 audio) {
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
		audio.cacheBound = true;

		audioCacheService.changeCacheFile("Audio41422_cache.dat");

		Audio41422.getSavedPosition();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.cacheBound = false;
		// cacheBound is already false while the binding is cleared.
		Audio41422.clearCacheBinding(audio);

		Audio41422.getSavedPosition();
	}

}
