/*
 * Connects an Audio41426 activity to the AudioCacheService. On connect it stores the service, sets
 * pendingRestart and switches the service to the Audio41426_cache.dat file. On disconnect it
 * clears pendingRestart and the activity's cache state.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
	
	final Audio41426 audio;
	
	CacheServiceConnection3(Audio41426 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		audio.pendingRestart = true;
		audio.audioCacheService.changeCacheFile("Audio41426_cache.dat");
		Audio41426.getServiceTag();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.pendingRestart = false;
		Audio41426.clearCacheState(audio);
		Audio41426.getServiceTag();
	}
}
