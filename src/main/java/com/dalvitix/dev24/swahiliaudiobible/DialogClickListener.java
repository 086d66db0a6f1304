package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

/**
 * Handles click events on the track info dialog's button by marking it as no
 * longer shown.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {

	private final Audio41422 audio;

	DialogClickListener(Audio41422 audio) {
		this.audio = audio;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Any button clears the flag; which one was pressed is ignored.
		audio.showingTrackInfo = false;
	}

}
