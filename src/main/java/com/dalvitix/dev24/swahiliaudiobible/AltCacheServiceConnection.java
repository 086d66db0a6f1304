/*
 * Tracks the cache service for Audio41446. Connecting stores it, sets cacheBound and points it at
 * "Audio41446_cache.dat". Disconnecting clears cacheBound and hands cleanup to
 * releaseCacheService.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {

	final Audio41446 audio;
	
	AltCacheServiceConnection(Audio41446 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.cacheBound = true;
		audio.cacheService.changeCacheFile("Audio41446_cache.dat");
		Audio41446.getSavedPlaylistIndex();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.cacheBound = false;
		// The bound flag is already false by the time releaseCacheService runs.
		Audio41446.releaseCacheService(audio);
		Audio41446.getSavedPlaylistIndex();
	}

}
