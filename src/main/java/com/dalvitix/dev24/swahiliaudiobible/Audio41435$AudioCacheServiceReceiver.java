package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts; onReceive handles none of them.
 */
public class Audio41435$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio41435 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity.
    }

}
