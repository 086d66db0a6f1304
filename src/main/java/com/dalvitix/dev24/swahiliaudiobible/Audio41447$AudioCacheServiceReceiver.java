/*
 * A broadcast receiver with a field for the audio screen; onReceive leaves every intent it gets
 * unhandled, so a delivery changes nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41447$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio41447 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
