/*
 * When the dialog is cancelled while trackInfoLoader exists, calls cancel(true) on it, clears the
 * track-info flags and fields, and removes dialog 3.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class TaskCancelDialogListener implements DialogInterface.OnCancelListener {

	final Audio41445 audio;
	
	TaskCancelDialogListener(Audio41445 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onCancel(DialogInterface di) {
		// With no loader present, cancelling does nothing.
		if (audio.trackInfoLoader != null) {
			audio.trackInfoLoader.cancel(true);
			Audio41445.clearTrackInfoFlags(audio);
			Audio41445.resetTrackInfo(audio);
			
			audio.removeDialog(3);
		}
	}
}
