/*
 * Receives broadcasts and takes no action on any of them; onReceive only copies the activity field
 * into a local.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41424$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio41424 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cache broadcasts do not change the list
		Audio41424 audioActivity = activity;
	}
}
