/*
 * Broadcast receiver that holds a reference to an Audio41432 screen; its onReceive copies that
 * reference into a local and changes nothing else.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41432$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio41432 audio;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio41432 audioActivity = audio;
    }
}
