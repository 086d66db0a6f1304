/*
 * A broadcast receiver for the ringtone service's RINGTONE_SET and ERROR actions, registered by
 * the activity in onStart and unregistered in onStop; both branches are empty, so neither result
 * changes the screen.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41440$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio41440 activity;
	
	public Audio41440$SetRingtoneReceiver(final Audio41440 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
