/*
 * When the loading dialog is cancelled, stops any running track-info task, resets the track-info
 * state and removes dialog 3.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {

	final Audio41443 activity;

	CancelLoadListener(Audio41443 parenti) {
		activity = parenti;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task started, cancelling leaves the state and the dialog as they are.
		if(activity.infoTask != null) {
			activity.infoTask.cancel(true);
			Audio41443.prepareTrackInfoDialog(activity);
			Audio41443.clearTrackInfo(activity);
			activity.removeDialog(3);
		}

	}
}
