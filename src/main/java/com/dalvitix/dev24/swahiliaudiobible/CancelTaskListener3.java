/*
 * When the loading dialog is cancelled, stops the pending track-info task, refreshes the label and
 * UI, and removes dialog 3.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class CancelTaskListener3  implements DialogInterface.OnCancelListener {

	final Audio41444 activity;
	
	CancelTaskListener3(Audio41444 parenti) {
		activity = parenti;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling when no task exists does nothing.
		if(activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.updateLabel();
			activity.updateUI();
			activity.removeDialog(3);
		}
	}
}
