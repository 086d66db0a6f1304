/*
 * On any button click, whatever which is, sets showingTrackInfo to false, the flag the track info
 * callbacks raise before dialog 2 is shown.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
   final Audio41435 audio;

   ResetFlagOnClickListener(Audio41435 audio) {
      this.audio = audio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.audio.showingTrackInfo = false;
   }
}
