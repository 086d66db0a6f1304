/*
 * Any button on the dialog it is attached to clears showingTrackInfo; which button was pressed is
 * ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogClickListener5 implements DialogInterface.OnClickListener {	

	final Audio41445 audio;
	
	DialogClickListener5(Audio41445 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onClick(DialogInterface di, int which) {
		audio.showingTrackInfo = false;
	}

}
