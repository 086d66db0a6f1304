package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache service broadcasts.
 */
public class Radio62277$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Ignores every broadcast and never reads this field.
	 */
	Radio62277 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no update here
	}
}
