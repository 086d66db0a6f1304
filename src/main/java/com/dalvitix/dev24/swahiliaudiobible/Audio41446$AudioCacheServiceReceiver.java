/*
 * A broadcast receiver that holds a reference to the list activity; its onReceive takes no action
 * for any broadcast.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41446$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio41446 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
  }
}
