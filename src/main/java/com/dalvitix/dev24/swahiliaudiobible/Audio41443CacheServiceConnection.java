/*
 * Links an Audio41443 screen to the audio cache service. On connect it stores the service, sets
 * cacheBound and selects this screen's cache file; on disconnect it clears cacheBound and runs the
 * screen's unbind step.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio41443CacheServiceConnection implements ServiceConnection {
	
	final Audio41443 audio;
	
	Audio41443CacheServiceConnection(Audio41443 audio) {
		this.audio = audio;
	}

	@Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
		this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.cacheBound = true;
		// The file name is specific to Audio41443, so its cache data stays apart from
		// Audio41442's.
		this.audio.audioCacheService.changeCacheFile("Audio41443_cache.dat");
		Audio41443.getSavedPosition();
	}
	
	@Override
    public final void onServiceDisconnected(ComponentName name) {
		this.audio.cacheBound = false;
		Audio41443.unbindCacheService(this.audio);
		Audio41443.getSavedPosition();
	}
	
}
