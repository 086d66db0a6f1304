/*
 * Clears the showingTrackInfo flag when any button of the dialog this listener is attached to is
 * clicked, whichever button it is.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DismissOnClickListener41442 implements DialogInterface.OnClickListener {
    final Audio41442 audio;
    
	DismissOnClickListener41442(final Audio41442 audio) {
	    this.audio = audio;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.audio.showingTrackInfo = false;
	}
}
