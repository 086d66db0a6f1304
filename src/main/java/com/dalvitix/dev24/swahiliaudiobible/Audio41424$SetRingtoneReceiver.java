package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts. Neither result changes the
 * screen.
 */
public class Audio41424$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio41424 activity;

	public Audio41424$SetRingtoneReceiver(final Audio41424 audioActivity) {
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();

		if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// No feedback is shown when the ringtone is set
		} else if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown here
		}
	}
}
