/*
 * Receives cache service broadcasts for the audio list screen and answers each one, whatever its
 * action, by calling Audio41425.cacheUpdateFlag.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41425$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio41425 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio41425.cacheUpdateFlag();
    }
}
