/*
 * Clears Audio41446's showingTrackInfo on the OK button; TrackInfoCancelListener41446 does the
 * same on cancel.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {	

	final Audio41446 audio;
	
	TrackInfoOkListener(Audio41446 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onClick(DialogInterface di, int which) {
		audio.showingTrackInfo = false;
	}

}
