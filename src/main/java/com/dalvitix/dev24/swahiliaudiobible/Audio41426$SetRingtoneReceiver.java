/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts; the activity registers it
 * in onStart and unregisters it in onStop, and neither action changes any state.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41426$SetRingtoneReceiver extends BroadcastReceiver {
   
    final Audio41426 activity;
    
    public Audio41426$SetRingtoneReceiver(Audio41426 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do here
        } else if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do here
        }
    }
}
