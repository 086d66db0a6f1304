/*
 * A broadcast receiver whose onReceive returns at once, ignoring every intent it is given.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41440$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio41440 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
