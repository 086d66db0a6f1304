/*
 * Receives the SetRingtoneService result broadcasts, RINGTONE_SET and ERROR, for which the
 * activity registers it in onStart; it compares the action but changes nothing for either outcome.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41435$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio41435 activity;

    public Audio41435$SetRingtoneReceiver(Audio41435 activity) {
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
