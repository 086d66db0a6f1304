package com.dalvitix.dev24.swahiliaudiobible;

import android.content.Context;

/**
 * The user's playback preferences.
 */
public final class PodcastPreferences {

	private PodcastPreferences() {
	}

	/**
	 * The player type (Stream or Download). No setting for it exists in the app, so tracks are
	 * streamed.
	 */
	public static PlayerType getPlayerType(Context context) {
		return PlayerType.STREAM;
	}
}
