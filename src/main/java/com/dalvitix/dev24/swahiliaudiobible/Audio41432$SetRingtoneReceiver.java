/*
 * Receives the result broadcasts of SetRingtoneService for an Audio41432 screen, which registers
 * it in onStart and unregisters it in onStop. Both the success action and the error action are
 * matched, and neither changes anything.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41432$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio41432 activity;
    
    public Audio41432$SetRingtoneReceiver(Audio41432 activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // Nothing to do
        }
        else if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action))
        {
            // Nothing to do
        }
    }
}
