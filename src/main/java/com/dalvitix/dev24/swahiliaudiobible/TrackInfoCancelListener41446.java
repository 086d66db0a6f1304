/*
 * Clears Audio41446's showingTrackInfo when its dialog is cancelled; TrackInfoOkListener clears it
 * on the OK button.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class TrackInfoCancelListener41446 implements DialogInterface.OnCancelListener {

	final Audio41446 audio;
	
	TrackInfoCancelListener41446(Audio41446 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onCancel(DialogInterface di) {
		audio.showingTrackInfo = false;
	}
}
