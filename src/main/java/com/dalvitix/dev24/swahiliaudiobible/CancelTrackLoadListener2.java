package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

/**
 * When the loading dialog is cancelled and a track-info task exists, cancels that task, ends the
 * pending request, drops the task reference and removes dialog 3.
 */
final class CancelTrackLoadListener2 implements DialogInterface.OnCancelListener {
   final Audio41440 activity;

   CancelTrackLoadListener2(Audio41440 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(activity.trackInfoTask != null) {
         activity.trackInfoTask.cancel(true);
         Audio41440.finishTrackInfoRequest(activity);
         Audio41440.clearTrackInfoTask(activity);
         activity.removeDialog(3);
      }

   }
}
