/*
 * Links an Audio41442 screen to the audio cache service. On connect it stores the service, marks
 * it bound and points it at this screen's own cache file; on disconnect it clears the flag and
 * runs the screen's unbind step.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio41442CacheServiceConnection implements ServiceConnection {
	
	final Audio41442 audio;
	
	Audio41442CacheServiceConnection(Audio41442 audio) {
		this.audio = audio;
	}

	@Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.cacheServiceBound = true;
		// Each screen passes its own file name, so Audio41442 and Audio41443 keep separate cache
		// data.
		audio.audioCacheService.changeCacheFile("Audio41442_cache.dat");
		Audio41442.getSavedPosition();
	}
	
	@Override
    public final void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceBound = false;
		Audio41442.unbindCacheService(audio);
		Audio41442.getSavedPosition();
	}
}
