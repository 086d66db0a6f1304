/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {

	final Audio41432 activity;

	DialogCancelListener4(Audio41432 audio41432) {
		this.activity = audio41432;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}

}
