/*
 * Receives broadcasts for the audio screen; onReceive only calls
 * Audio41437.shouldLogCacheEvents(), which returns false, and changes no state.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41437$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio41437 audio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio41437.shouldLogCacheEvents();
    }
}
