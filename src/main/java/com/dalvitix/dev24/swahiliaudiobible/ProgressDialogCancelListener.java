/*
 * When the progress dialog is cancelled, it stops a running track-info load on the Audio41446
 * screen, resets its track-info state and removes dialog 3.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {

	final Audio41446 audio;
	
	ProgressDialogCancelListener(Audio41446 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onCancel(DialogInterface di) {
		if (audio.trackInfoLoader != null) {
			audio.trackInfoLoader.cancel(true);
			Audio41446.clearTrackInfoFlags(audio);
			Audio41446.resetTrackInfo(audio);
			
			audio.removeDialog(3);
		}
	}
}
