/*
 * Broadcast receiver whose onReceive calls the activity's static cacheUpdateFlag helper on every
 * broadcast, whatever its action.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41426$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio41426 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio41426.cacheUpdateFlag();
    }
}
