/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so Audio41445 no longer
 * treats that dialog as shown.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {

	final Audio41445 audio;
	
	DialogCancelListener6(Audio41445 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onCancel(DialogInterface di) {
		audio.showingTrackInfo = false;
	}
}
