/*
 * Pairs with setAsSound(), which starts SetRingtoneService. onStart() registers this receiver for
 * that service's RINGTONE_SET and ERROR actions, and onStop() unregisters it. Each delivery only
 * compares the action, so nothing is shown or stored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. Neither RINGTONE_SET nor ERROR changes anything in the
 * activity.
 */
public class Audio41438$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio41438 audio;

    public Audio41438$SetRingtoneReceiver(Audio41438 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action);
        }
    }
}
