/*
 * Removes dialog 3, then shows a long toast saying the track info could not be obtained.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class ToastUnableTrackInfoRunnable41443 implements Runnable {
	
	final Audio41443 audio;
	
	ToastUnableTrackInfoRunnable41443(Audio41443 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();					
	}
}
