/*
 * Holds the Audio41445 link to the cache service. Connecting stores the service, sets
 * cacheServiceBound and selects "Audio41445_cache.dat". Disconnecting clears the flag and calls
 * releaseCacheService.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {

	final Audio41445 audio;
	
	CacheServiceConnection15(Audio41445 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.cacheServiceBound = true;
		audio.audioCacheService.changeCacheFile("Audio41445_cache.dat");
		Audio41445.getSavedPlaylistIndex();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceBound = false;
		// cacheServiceBound is already false by the time releaseCacheService runs.
		Audio41445.releaseCacheService(audio);
		Audio41445.getSavedPlaylistIndex();
	}

}
