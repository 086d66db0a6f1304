/*
 * Receives the ringtone service's broadcasts for the audio screen and tells the ringtone-set
 * action from the error action; neither branch changes any state. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41439$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio41439 activity;
	
	public Audio41439$SetRingtoneReceiver(final Audio41439 activity) {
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
