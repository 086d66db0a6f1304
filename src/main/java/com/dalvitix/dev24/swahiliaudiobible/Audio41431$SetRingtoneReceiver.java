/*
 * Receives the outcome broadcasts SetRingtoneService sends for the playlist screen's ringtone,
 * notification and alarm requests; onReceive compares the action with the success and error
 * actions and changes nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41431$SetRingtoneReceiver extends BroadcastReceiver
{

	final Audio41431 activity;

	public Audio41431$SetRingtoneReceiver(Audio41431 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(!"com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action);
		}
	}

}
