/*
 * Runs on Audio41446 when track info could not be had: it removes dialog 3 and shows the
 * unable_to_get_track_info message as a long toast.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class NullItemRunnable implements Runnable {

	final Audio41446 audio;
	
	NullItemRunnable(Audio41446 audio) {
		this.audio = audio;
	}
	
	@Override
	public void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
