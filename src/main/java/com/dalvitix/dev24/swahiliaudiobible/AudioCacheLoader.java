package com.dalvitix.dev24.swahiliaudiobible;

import android.app.IntentService;
import android.content.Intent;
import android.util.AtomicFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>Reads an {@link AudioCacheMap} from a file in the app's files folder and broadcasts it with
 * "LOADED". A file that does not exist yet loads as an empty map; a missing file name or an
 * unreadable file gives "ERROR". Both carry the file name.</p>
 */
public class AudioCacheLoader extends IntentService {

	public static final String BROADCAST_LOADED = "com.dalvitix.dev24.swahiliaudiobible.AudioCacheLoader.broadcast.LOADED";
	public static final String BROADCAST_ERROR = "com.dalvitix.dev24.swahiliaudiobible.AudioCacheLoader.broadcast.ERROR";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap cache = null;
		if ((filename != null) && (filename.length() > 0)) {
			AtomicFile file = new AtomicFile(getFileStreamPath(filename));
			DataInputStream in = null;
			try {
				in = new DataInputStream(new BufferedInputStream(file.openRead()));
				cache = AudioCacheMap.readFrom(in);
			} catch (FileNotFoundException e) {
				cache = new AudioCacheMap();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		Intent broadcastIntent = new Intent(cache != null ? BROADCAST_LOADED : BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		if (cache != null) {
			broadcastIntent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, cache);
		}
		sendBroadcast(broadcastIntent);
	}
}
