/*
 * Dismisses the loading dialog and shows a long toast, since duration 1 is Toast.LENGTH_LONG,
 * saying that track info could not be fetched.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class TrackInfoToastRunnable22 implements Runnable {
   final Audio41440 activity;

   TrackInfoToastRunnable22(Audio41440 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
   }
}
