package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection41427 implements ServiceConnection {
	
	final Audio41427 audio;
	
	CacheServiceConnection41427(Audio41427 audio) {
		this.audio = audio;
	}
	
	/**
	 * Stores the bound cache service and sets isCacheServiceBound; a disconnect clears the flag and the
	 * activity's cache state.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		audio.isCacheServiceBound = true;
		audio.audioCacheService.changeCacheFile("Audio41427_cache.dat");
		Audio41427.getListPosition();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.isCacheServiceBound = false;
		Audio41427.clearCacheState(audio);
		Audio41427.getListPosition();
	}
}
