/*
 * Broadcast receiver with a field that points at the audio screen; its onReceive returns without
 * reading the intent, so every broadcast it gets is ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41427$AudioCacheServiceReceiver extends
    BroadcastReceiver {
  Audio41427 activity;

  @Override
  public void onReceive(final Context context, final Intent intent) {
  }
}
