package com.dalvitix.dev24.swahiliaudiobible;

import android.app.IntentService;
import android.content.Intent;
import android.util.AtomicFile;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>Writes the {@link AudioCacheMap} it is given to a file in the app's files folder, then
 * broadcasts "SAVED", or "ERROR" when the map or the file name is missing or the file cannot be
 * written. Both carry the file name.</p>
 */
public class AudioCacheSaver extends IntentService {

	public static final String BROADCAST_SAVED = "com.dalvitix.dev24.swahiliaudiobible.AudioCacheSaver.broadcast.SAVED";
	public static final String BROADCAST_ERROR = "com.dalvitix.dev24.swahiliaudiobible.AudioCacheSaver.broadcast.ERROR";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap cache = (AudioCacheMap)intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
		boolean saved = false;
		if ((filename != null) && (filename.length() > 0) && (cache != null)) {
			// The file is replaced only once the whole map is written.
			AtomicFile file = new AtomicFile(getFileStreamPath(filename));
			FileOutputStream stream = null;
			try {
				stream = file.startWrite();
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
				cache.writeTo(out);
				out.flush();
				file.finishWrite(stream);
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
				if (stream != null) {
					file.failWrite(stream);
				}
			}
		}
		Intent broadcastIntent = new Intent(saved ? BROADCAST_SAVED : BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		sendBroadcast(broadcastIntent);
	}
}
