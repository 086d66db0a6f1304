package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

/**
 * When the loading dialog is cancelled and a track-info task exists, cancels that task, ends the
 * pending request, drops the task reference and removes dialog 3.
 */
final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
   final Audio41439 activity;

   CancelTrackLoadListener(Audio41439 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(activity.infoTask != null) {
         activity.infoTask.cancel(true);
         Audio41439.finishTrackInfoRequest(activity);
         Audio41439.clearTrackInfoTask(activity);
         activity.removeDialog(3);
      }

   }
}
