package com.dalvitix.dev24.swahiliaudiobible;

import android.app.Activity;

/**
 * Called as the last step of each screen's onCreate. Its purpose is not known (nothing in the
 * app says), so it is a no-op stand-in.
 */
public final class ServiceHelper {

	private ServiceHelper() {
	}

	/**
	 * Does nothing here.
	 */
	public static void init(Activity activity) {
	}
}
