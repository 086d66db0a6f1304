/*
 * Clears the showingTrackInfo flag when the dialog this listener is attached to is cancelled, for
 * example by the back key.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DismissOnCancelListener41442 implements DialogInterface.OnCancelListener {
    final Audio41442 audio;
    
	DismissOnCancelListener41442(final Audio41442 audio) {
	    this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.audio.showingTrackInfo = false;
	}
}
