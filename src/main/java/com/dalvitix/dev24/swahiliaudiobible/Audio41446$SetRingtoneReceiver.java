/*
 * Listens for the ringtone service's result broadcasts on behalf of the list screen. onReceive
 * compares the action with RINGTONE_SET and ERROR, and neither outcome changes the screen.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41446$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio41446 activity;
  
  public Audio41446$SetRingtoneReceiver(Audio41446 paramAudio41446)
  {
    activity = paramAudio41446;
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
