/*
 * Broadcast receiver for an Audio41443 screen; it holds the screen in a package-visible field
 * instead of taking it through a constructor.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41443$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio41443 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio41443 activity = this.activity;
    }
}
