/*
 * A broadcast receiver that holds an Audio41441 reference and takes no action on any intent it
 * receives.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41441$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio41441 audio;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
