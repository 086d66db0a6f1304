/*
 * A broadcast receiver that keeps a reference to the audio screen; onReceive only copies that
 * reference into a local and changes nothing else.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41429$AudioCacheServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio41429 activity41429 = activity;
    }

    Audio41429 activity;

    public Audio41429$AudioCacheServiceReceiver()
    {
    }
}
