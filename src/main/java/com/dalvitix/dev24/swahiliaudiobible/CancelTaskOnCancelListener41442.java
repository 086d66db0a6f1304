/*
 * When the dialog is cancelled, stops any running track-info lookup, resets the track-info dialog
 * and fields, and removes dialog 3.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener41442 implements DialogInterface.OnCancelListener {
    final Audio41442 audio;
    
	CancelTaskOnCancelListener41442(final Audio41442 audio) {
	    this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Without a lookup task, cancelling does nothing.
		if (this.audio.trackInfoTask != null) { 
			this.audio.trackInfoTask.cancel(true);
			Audio41442.prepareTrackInfoDialog(this.audio);
			Audio41442.clearTrackInfo(this.audio);
			this.audio.removeDialog(3);
		}
	}
}
