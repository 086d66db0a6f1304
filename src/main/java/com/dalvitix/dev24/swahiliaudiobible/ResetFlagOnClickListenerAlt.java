/*
 * Clears showingTrackInfo whichever dialog button is clicked, matching the flag that the track
 * info callbacks set true before they call showDialog(2).
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class ResetFlagOnClickListenerAlt implements DialogInterface.OnClickListener {
   final Audio41436 audio;

   ResetFlagOnClickListenerAlt(Audio41436 audio) {
      this.audio = audio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.audio.showingTrackInfo = false;
   }
}
