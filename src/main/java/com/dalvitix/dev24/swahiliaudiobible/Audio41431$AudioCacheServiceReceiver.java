/*
 * Broadcast receiver whose handling has no visible effect, since the one static check it calls
 * always returns false and its result is unused.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41431$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Neither assigned nor read in this class, so onReceive does not depend on it.
     */
    Audio41431 activity;

    /**
     * onReceive only calls isCacheLoggingEnabled and ignores its result.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Audio41431.isCacheLoggingEnabled();
    }
}
