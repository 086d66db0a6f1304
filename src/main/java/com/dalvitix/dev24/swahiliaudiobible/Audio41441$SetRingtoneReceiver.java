/*
 * Matches each incoming broadcast by its action string against the two results of the set-ringtone
 * service. The activity creates one instance in onStart and unregisters it in onStop.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone-set and error actions; neither action changes the
 * activity here.
 */
public class Audio41441$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio41441 audio;
    
    public Audio41441$SetRingtoneReceiver(Audio41441 audio)
    {
        this.audio = audio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        // These strings must equal the actions in the filter that onStart registers, or no
        // broadcast reaches either branch.
        if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
