/*
 * Removes Audio41448's dialog 3, then shows the unable-to-get-track-info message as a long toast.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable22 implements
Runnable {
	
	final Audio41448 activity;
	
	TrackInfoErrorToastRunnable22(
	final Audio41448 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(
		activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
		.show();
	}
}
