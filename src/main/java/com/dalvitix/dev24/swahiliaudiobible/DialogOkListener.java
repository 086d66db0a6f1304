/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked, since the which
 * argument is ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

	final Audio41432 activity;

	DialogOkListener(Audio41432 audio41432) {
		this.activity = audio41432;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}

}
