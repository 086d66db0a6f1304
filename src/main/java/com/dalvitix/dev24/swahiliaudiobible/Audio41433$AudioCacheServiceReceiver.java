/*
 * A broadcast receiver whose onReceive is empty, so any broadcast delivered to it is dropped with
 * no effect.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41433$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio41433 activity;

   @Override
   public void onReceive(final Context context, final Intent intent) {
   }
}
