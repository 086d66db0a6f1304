/*
 * Broadcast receiver that keeps a reference to the audio activity; onReceive copies that reference
 * into a local and changes nothing else.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41444$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio41444 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Audio41444 activity = this.activity;
    }
}
