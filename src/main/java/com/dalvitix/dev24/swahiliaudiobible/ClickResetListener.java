/*
 * Clears the activity's track-info flag when any button of the dialog is pressed; the button id is
 * ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class ClickResetListener  implements DialogInterface.OnClickListener {

	final Audio41443 activity;
	
	ClickResetListener(Audio41443 parenti) {
		activity = parenti;
	}

	@Override
	public final void onClick(DialogInterface dialog, int button) {
		activity.showingTrackInfo = false;
	}
}
