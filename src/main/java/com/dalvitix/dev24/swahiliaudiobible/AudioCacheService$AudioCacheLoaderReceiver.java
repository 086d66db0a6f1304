/*
 * Relays the result of a cache-file load back into AudioCacheService, acting only on a broadcast
 * whose filename equals service.loadingFileName, so results for any other file are ignored. On
 * LOADED it installs the delivered map as the service's cache, records the file as loaded and
 * re-broadcasts the result to clients. On CANCELLED or ERROR it only re-broadcasts. Each handled
 * case ends by clearing the loading flag and name, so a later loadCacheFile for the same file is
 * no longer skipped as a duplicate.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>Handle AudioCacheLoader's "LOADED", "CANCELLED" and "ERROR" broadcasts.</p>
 */
public class AudioCacheService$AudioCacheLoaderReceiver 
														   extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.dalvitix.dev24.swahiliaudiobible.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if ((filename != null) && (filename.equals(service.loadingFileName))) {
				service.loadedFileName = filename;
				// The parcelled map replaces the whole cache reference, so entries or statuses
				// held by the previous map are not carried over.
				service.cache = (AudioCacheMap)(intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE));
				// Clearing a matching pending name stops the saver receiver from loading this same
				// file again when a later save finishes.
				if (filename.equals(service.pendingFileName)) {
					service.pendingFileName = "";
				}
				// The new map gets a listener built from this receiver; the listener attached in
				// onCreate stays on the map that was replaced.
				service.cache.setListener(new CacheLoadListener(this));
				service.broadcastLoaded(filename);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.dalvitix.dev24.swahiliaudiobible.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if ((filename != null) && (filename.equals(service.loadingFileName))) {
				service.broadcastCancelled(filename);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.dalvitix.dev24.swahiliaudiobible.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if ((filename != null) && (filename.equals(service.loadingFileName))) {
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
}
