package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

/**
 * Clears the activity's trackInfoShown flag when a dialog button is clicked, so the track-info
 * dialog no longer counts as shown.
 */
final class DialogOkResetListener2 implements DialogInterface.OnClickListener {
   final Audio41440 activity;

   DialogOkResetListener2(Audio41440 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.trackInfoShown = false;
   }
}
