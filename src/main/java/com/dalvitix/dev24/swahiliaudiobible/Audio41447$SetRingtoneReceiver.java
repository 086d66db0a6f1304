/*
 * Receives the ringtone service's result broadcasts for the audio screen; the action is compared
 * with the ringtone-set and error actions, but neither outcome changes the screen.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41447$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio41447 activity;

    public Audio41447$SetRingtoneReceiver(Audio41447 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action);
        }
    }
}
