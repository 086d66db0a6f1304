package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

/**
 * Removes dialog 3 from the Audio41427 activity and shows a long toast saying track info could not
 * be fetched.
 */
final class TrackInfoFailureTask41427 implements Runnable {
	
	final Audio41427 audio;
	
	TrackInfoFailureTask41427(Audio41427 audio) {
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
