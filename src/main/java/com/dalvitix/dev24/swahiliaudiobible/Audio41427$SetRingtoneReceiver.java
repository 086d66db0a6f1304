/*
 * Receiver the audio screen registers for the ringtone service's set and error broadcasts; both
 * actions are matched but neither branch does anything, so the activity gets no feedback through
 * it.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41427$SetRingtoneReceiver extends
    BroadcastReceiver {
  private final Audio41427 activity;

  public Audio41427$SetRingtoneReceiver(final Audio41427 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
    }
    else if ("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
