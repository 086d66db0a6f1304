/*
 * Closes dialog 3 and shows a long toast instead of the info dialog; showingTrackInfo is left as
 * it was.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class TrackInfoNotFoundTask41433 implements Runnable {

	final Audio41433 activity;

	TrackInfoNotFoundTask41433(Audio41433 audio41433) {
		this.activity = audio41433;
	}

	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
