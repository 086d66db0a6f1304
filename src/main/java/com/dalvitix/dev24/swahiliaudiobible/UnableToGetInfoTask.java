package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

/**
 * Display a toast message indicating getting track info failed.
 */
final class UnableToGetInfoTask implements Runnable {

	private final Audio41422 audio;

	UnableToGetInfoTask(Audio41422 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		// Removes the loading dialog; on failure no track info dialog is shown.
		audio.removeDialog(3);
		Toast message = Toast.makeText(audio,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		message.show();
	}

}
