/*
 * Dialog cancel listener that clears the Audio41426 activity's showingTrackInfo flag when the
 * dialog is dismissed by cancel.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio41426 audio;
	
	PlaybackCancelListener(Audio41426 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
