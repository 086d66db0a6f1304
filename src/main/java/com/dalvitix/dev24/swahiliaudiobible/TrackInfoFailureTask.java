package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

/**
 * Removes dialog 3 from the Audio41426 activity and shows a long toast saying track info could not
 * be fetched.
 */
final class TrackInfoFailureTask implements Runnable {
	
	final Audio41426 audio;
	
	TrackInfoFailureTask(Audio41426 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, 
				R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
