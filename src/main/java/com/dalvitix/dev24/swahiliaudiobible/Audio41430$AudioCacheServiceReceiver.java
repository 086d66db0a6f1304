/*
 * Receives broadcasts for the Audio41430 screen; onReceive only queries a logging flag and makes
 * no change to the screen.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41430$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio41430 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio41430.isCacheLoggingEnabled();
    }
}
