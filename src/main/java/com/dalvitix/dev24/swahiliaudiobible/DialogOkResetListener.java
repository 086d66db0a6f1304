package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

/**
 * Clears the activity's showingTrackInfo flag when a dialog button is clicked, so the track-info
 * dialog no longer counts as shown.
 */
final class DialogOkResetListener implements DialogInterface.OnClickListener {
   final Audio41439 activity;

   DialogOkResetListener(Audio41439 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.showingTrackInfo = false;
   }
}
