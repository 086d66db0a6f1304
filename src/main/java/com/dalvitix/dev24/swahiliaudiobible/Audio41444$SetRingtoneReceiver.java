/*
 * Broadcast receiver for the set-ringtone service's results: onReceive reads the action and
 * compares it with the RINGTONE_SET and ERROR actions, changing nothing in the activity for
 * either.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41444$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio41444 activity;

    public Audio41444$SetRingtoneReceiver(final Audio41444 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action);
        }
    }
}
