/*
 * Listens for the ringtone service's set and error broadcasts while Radio62277 is started; the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from SetRingtoneService.
 */
public class Radio62277$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio62277 radio;

	public Radio62277$SetRingtoneReceiver(Radio62277 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Neither result updates the UI
		if (!"com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action);
		}
	}

}
