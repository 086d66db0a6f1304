/*
 * Same cancel handling as the Audio41447 version for Audio41448: stops the track-info task,
 * refreshes and resets the track-info state, then removes dialog 3. Without a task it does
 * nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class CancelTrackInfoTaskListener2 implements
DialogInterface.OnCancelListener {
	
	final Audio41448 activity;
	
	CancelTrackInfoTaskListener2(final Audio41448 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			// Passing true allows the running worker to be interrupted.
			activity.trackInfoTask.cancel(true);
			Audio41448.refreshTrackInfoDialog(activity);
			Audio41448.resetTrackInfo(activity);
			activity.removeDialog(3);
		}
	}
}
