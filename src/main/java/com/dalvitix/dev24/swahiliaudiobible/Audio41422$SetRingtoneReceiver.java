/*
 * Receives the ringtone service's result broadcasts, which the activity registers for in onStart
 * and drops in onStop; onReceive only tests the action and changes no state.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41422$SetRingtoneReceiver
	extends BroadcastReceiver
{
	final Audio41422 activity;

	public Audio41422$SetRingtoneReceiver(Audio41422 context)
	{
		super();
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		//neither broadcast triggers an action here
		String action = intent.getAction();
		if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action) == false)
		{
			"com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action);
		}
	}
}
