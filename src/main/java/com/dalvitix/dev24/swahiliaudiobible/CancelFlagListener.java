/*
 * Resets the activity's track-info flag when the dialog is cancelled, as ClickFlagListener does
 * for a button press.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class CancelFlagListener  implements DialogInterface.OnCancelListener {

	final Audio41444 activity;
	
	CancelFlagListener(Audio41444 parenti) {
		activity = parenti;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
