package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

/**
 * Displays a toast message on Radio62277 indicating getting track info failed.
 */
final class RadioNullItemRunnable implements Runnable {

	private final Radio62277 radio;

	RadioNullItemRunnable(Radio62277 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		// Removes the loading dialog; on failure no track info dialog is shown.
		radio.removeDialog(3);
		Toast message = Toast.makeText(radio,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		message.show();
	}

}
