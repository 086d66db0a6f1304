/*
 * Clears showingTrackInfo when the dialog is cancelled, undoing the flag the track info callbacks
 * set before showing dialog 2.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
   final Audio41435 audio;

   ResetFlagOnCancelListener(Audio41435 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.audio.showingTrackInfo = false;
   }
}
