/*
 * When the dialog is cancelled and trackInfoTask exists, calls cancel(true) on the task, saves and
 * then resets track info state, and removes dialog 3. Otherwise it does nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class CancelTaskOnCancelListenerAlt implements DialogInterface.OnCancelListener {
   final Audio41436 audio;

   CancelTaskOnCancelListenerAlt(Audio41436 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.audio.trackInfoTask != null) {
         this.audio.trackInfoTask.cancel(true);
         this.audio.saveTrackInfoState();
         this.audio.resetTrackInfo();
         this.audio.removeDialog(3);
      }

   }
}
