/*
 * When the dialog is cancelled, sets showingTrackInfo back to false, reversing what the track info
 * callbacks set before showDialog(2).
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class ResetFlagOnCancelListenerAlt implements DialogInterface.OnCancelListener {
   final Audio41436 audio;

   ResetFlagOnCancelListenerAlt(Audio41436 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.audio.showingTrackInfo = false;
   }
}
