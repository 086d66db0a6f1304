/*
 * Binds the activity to the cache service. On connect it stores the service taken from the binder,
 * marks it bound and points the cache at a fixed file. On disconnect it clears the bound flag and
 * unpins the playlist.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {

	final Audio41444 audio;
	
	CacheServiceConnection14(Audio41444 audioi) {
		this.audio = audioi;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast requires the binder to be a ServiceBinder; any other binder throws
		// ClassCastException before the bound flag is set.
		audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		audio.cacheServiceBound = true;
		// Switches the cache service to this screen's fixed cache file as soon as it connects.
		audio.cacheService.changeCacheFile("Audio41444_cache.dat");
		Audio41444.getPlaybackMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		audio.cacheServiceBound = false;
		audio.unpinPlaylist();
		Audio41444.getPlaybackMode();
	}
}
