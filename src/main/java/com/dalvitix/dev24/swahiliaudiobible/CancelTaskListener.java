package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

/**
 * Handles cancel events on the loading dialog by cancelling the task that
 * retrieves the track info for display.
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {

	private final Audio41422 audio;

	CancelTaskListener(Audio41422 audio) {
		this.audio = audio;
	}

	public void onCancel(DialogInterface dialog) {
		// Without an info task nothing is reset; cancel(true) may interrupt its background thread.
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			Audio41422.refreshTrackInfoDialog(audio);
			Audio41422.resetTrackInfo(audio);
			audio.removeDialog(3);
		}
	}

}
