/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio41443 screen,
 * which registers it in onStart and unregisters it in onStop. Both actions are matched, but
 * neither changes any state.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41443$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio41443 activity;

   public Audio41443$SetRingtoneReceiver(Audio41443 activity) {
      super();

      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action)) {
      }
   }

}
