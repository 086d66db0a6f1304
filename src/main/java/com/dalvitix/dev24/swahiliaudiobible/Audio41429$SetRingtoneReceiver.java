/*
 * Receives the ringtone service's result broadcasts for the playlist screen. onReceive compares
 * the action with the ringtone-set and error actions, but neither result changes any state, and
 * the stored screen reference is not read.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41429$SetRingtoneReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if (!"com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(s))
            "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(s);
    }

    final Audio41429 activity;

    public Audio41429$SetRingtoneReceiver(Audio41429 audio)
    {
        super();
        activity = audio;
    }
}
