package com.dalvitix.dev24.swahiliaudiobible;

import android.os.Environment;

/**
 * <p>The two conditions the cache works under: whether external storage, which holds the cached
 * files, is available, and whether queued downloads may start.</p>
 */
public final class NetworkPolicy {

	private NetworkPolicy() {
	}

	/**
	 * True when external storage is mounted and writable.
	 */
	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True: queued downloads may always start.
	 */
	public static boolean isDownloadAllowed() {
		return true;
	}
}
