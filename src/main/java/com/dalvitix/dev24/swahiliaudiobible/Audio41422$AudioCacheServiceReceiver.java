/*
 * Receiver whose onReceive only copies its activity field into a local variable, so a broadcast it
 * receives changes no state.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41422$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio41422 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio41422 activity = this.activity;
	}
}
