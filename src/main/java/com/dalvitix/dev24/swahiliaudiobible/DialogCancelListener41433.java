/*
 * Cancelling the dialog clears the activity's showingTrackInfo flag; nothing else changes.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener41433 implements DialogInterface.OnCancelListener {

	final Audio41433 activity;

	DialogCancelListener41433(Audio41433 audio41433) {
		this.activity = audio41433;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}

}
