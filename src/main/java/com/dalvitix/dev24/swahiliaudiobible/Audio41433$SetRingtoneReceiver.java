/*
 * Audio41433 registers this for ringtone-set and ringtone-error broadcasts, but onReceive is
 * empty, so they change nothing on screen.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41433$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio41433 activity;

	public Audio41433$SetRingtoneReceiver(final Audio41433 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
	}
}
