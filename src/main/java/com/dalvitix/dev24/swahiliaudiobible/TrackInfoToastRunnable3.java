/*
 * Closes loading dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class TrackInfoToastRunnable3 implements Runnable {

	final Audio41444 activity;
	
	TrackInfoToastRunnable3(Audio41444 parenti) {
		activity = parenti;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
