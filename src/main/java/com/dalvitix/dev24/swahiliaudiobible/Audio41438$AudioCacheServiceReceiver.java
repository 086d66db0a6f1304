/*
 * Receives cache-service broadcasts and only calls Audio41438.shouldLogCacheEvents(), which
 * returns false; the result is discarded.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41438$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio41438 audio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio41438.shouldLogCacheEvents();
    }
}
