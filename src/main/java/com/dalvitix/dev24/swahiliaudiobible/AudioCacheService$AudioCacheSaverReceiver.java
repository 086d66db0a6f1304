/*
 * Receives the result of a cache-file save and drives the second half of
 * AudioCacheService.changeCacheFile. A broadcast counts only if its filename equals
 * service.savingFileName. Saved, cancelled and error results are each re-broadcast to clients,
 * clear the saving state, and then start loading service.pendingFileName if one is waiting, so a
 * failed or cancelled save does not block the switch. Example: with "a.dat" loaded,
 * changeCacheFile("b.dat") sets pending to "b.dat" and saves "a.dat"; SAVED for "a.dat" then
 * starts the load of "b.dat".
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>Handle AudioCacheSaver's "SAVED", "CANCELLED" and "ERROR" broadcasts.</p>
 */
public class AudioCacheService$AudioCacheSaverReceiver 
														   extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.dalvitix.dev24.swahiliaudiobible.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if ((filename != null) && (filename.equals(service.savingFileName))) {
				service.broadcastSaved(filename);
				service.saving = false;
				// Resetting savingFileName means a later save of the same file is not dropped by
				// saveCacheFile's duplicate check.
				service.savingFileName = "";
				if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
					service.loadCacheFile(service.pendingFileName);
					// loadCacheFile clears the pending name itself only when it starts a load;
					// this line also clears it when loadCacheFile returns early, for example
					// because that file is already loading.
					service.pendingFileName = "";
				}
			}
		} else if ("com.dalvitix.dev24.swahiliaudiobible.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if ((filename != null) && (filename.equals(service.savingFileName))) {
				service.broadcastCancelled(filename);
				service.saving = false;
				service.savingFileName = "";
				if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
					service.loadCacheFile(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		} else if ("com.dalvitix.dev24.swahiliaudiobible.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if ((filename != null) && (filename.equals(service.savingFileName))) {
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
					service.loadCacheFile(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
	}
}
