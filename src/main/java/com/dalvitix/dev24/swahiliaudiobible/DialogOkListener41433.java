/*
 * Click handler for an Audio41433 dialog; it shares the showingTrackInfo flag with
 * DialogCancelListener41433, so both button and cancel reset it.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogOkListener41433 implements DialogInterface.OnClickListener {

	final Audio41433 activity;

	DialogOkListener41433(Audio41433 audio41433) {
		this.activity = audio41433;
	}

	/**
	 * Any button clears showingTrackInfo; which is ignored.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}

}
