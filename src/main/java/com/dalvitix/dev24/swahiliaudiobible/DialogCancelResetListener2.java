package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

/**
 * Clears the activity's trackInfoShown flag when the dialog is cancelled, so the track-info dialog
 * no longer counts as shown.
 */
final class DialogCancelResetListener2 implements DialogInterface.OnCancelListener {
   final Audio41440 activity;

   DialogCancelResetListener2(Audio41440 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      activity.trackInfoShown = false;
   }
}
