/*
 * Dialog button listener that clears the Audio41426 activity's showingTrackInfo flag, whichever
 * button was pressed, since `which` is ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class ButtonClickListener implements DialogInterface.OnClickListener {
	
	final Audio41426 audio;
	
	ButtonClickListener(Audio41426 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
