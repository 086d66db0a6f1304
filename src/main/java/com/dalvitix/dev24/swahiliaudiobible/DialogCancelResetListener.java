package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

/**
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the track-info
 * dialog no longer counts as shown.
 */
final class DialogCancelResetListener implements DialogInterface.OnCancelListener {
   final Audio41439 activity;

   DialogCancelResetListener(Audio41439 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      activity.showingTrackInfo = false;
   }
}
