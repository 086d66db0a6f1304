/*
 * Resets the activity's track-info flag when the dialog is cancelled, as ClickResetListener does
 * on a button press.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {

	final Audio41443 activity;
	
	CancelResetListener(Audio41443 parenti) {
		activity = parenti;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
