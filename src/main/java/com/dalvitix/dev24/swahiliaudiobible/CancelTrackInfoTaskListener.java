/*
 * When the dialog this listener is attached to is cancelled, it stops Audio41447's running
 * track-info task, refreshes and resets the track-info state, and removes dialog 3. Nothing
 * happens if no task exists.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class CancelTrackInfoTaskListener implements DialogInterface.OnCancelListener {
	
	final Audio41447 activity;
	
	CancelTrackInfoTaskListener(final Audio41447 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			// cancel(true) allows the worker thread to be interrupted, not just flagged.
			activity.trackInfoTask.cancel(true);
			Audio41447.refreshTrackInfoDialog(activity);
			Audio41447.resetTrackInfo(activity);
			activity.removeDialog(3);
		}
	}
}
