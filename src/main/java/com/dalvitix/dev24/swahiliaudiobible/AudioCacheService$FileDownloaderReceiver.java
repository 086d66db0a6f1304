/*
 * Copies FileDownloader progress into the service's cache entry for each URI and re-announces it
 * under the service's own broadcast actions. A broadcast is handled only when its URI is non-empty
 * and already an entry in service.cache, so downloads for other URIs do not touch the map.
 * DOWNLOADING and DOWNLOADED update the status and re-broadcast with the target path. DOWNLOADED
 * also sets the entry's flag and passes autoplay on. CANCELLED only records the status and sends
 * nothing. ERROR records the status and sends an error broadcast that carries the downloader's
 * message when one is given.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>Handle File Downloader's "DOWNLOADED", "DOWNLOADING", "CANCELLED" and "ERROR" broadcasts.</p>
 */
public class AudioCacheService$FileDownloaderReceiver 
														   extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			
			String fromURI = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if ((fromURI != null) && (fromURI.length() > 0) && (service.cache.contains(fromURI))) {
				String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				service.cache.setStatus(fromURI, CacheState.DOWNLOADING);
				service.broadcastDownloading(fromURI, toPath);
			}
		}
		// This test starts a new if chain rather than an else-if, but the actions are distinct
		// strings, so at most one branch runs per broadcast.
		if ("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

			String fromURI = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if ((fromURI != null) && (fromURI.length() > 0) && (service.cache.contains(fromURI))) {
				String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				// Setting the flag to true pairs with deleteCachedFile in the service, which sets
				// it back to false when the file no longer exists.
				service.cache.setFlag(fromURI, true);
				service.cache.setStatus(fromURI, CacheState.DOWNLOADED);
				// Autoplay travels from download() through the FileDownloader intent and comes
				// back here, defaulting to false if the extra is missing.
				boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
				service.broadcastDownloaded(fromURI, toPath, autoplay);
			}
		} else if ("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.CANCELLED".equals(action)) {

			String fromURI = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if ((fromURI != null) && (fromURI.length() > 0) && (service.cache.contains(fromURI))) {
				service.cache.setStatus(fromURI, CacheState.CANCELLED);
			}
		} else if ("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.ERROR".equals(action)) {

			String fromURI = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if ((fromURI != null) && (fromURI.length() > 0) && (service.cache.contains(fromURI))) {
				service.cache.setStatus(fromURI, CacheState.ERROR);
				// A non-empty message is passed to broadcastErrorFile, which puts it in
				// EXTRA_FILE; otherwise broadcastError sends EXTRA_FILE as an empty string.
				String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
				if ((message != null) && (message.length() > 0)) {
					service.broadcastErrorFile(message);
				} else {
					service.broadcastError();
				}
			}
		}
	}
}
