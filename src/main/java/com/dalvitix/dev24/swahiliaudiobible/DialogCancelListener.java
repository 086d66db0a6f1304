package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

/**
 * Handles cancel events on the track info dialog by marking it as no longer
 * shown.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

	private final Audio41422 audio;

	DialogCancelListener(Audio41422 audio) {
		this.audio = audio;
	}

	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog clears the flag just as its button does.
		audio.showingTrackInfo = false;
	}

}
