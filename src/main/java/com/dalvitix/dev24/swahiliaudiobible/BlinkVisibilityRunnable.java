/*
 * Toggles the current-time view between visible (0) and invisible (4) on each run, using
 * trackInfoPending as the blink phase. A null view leaves the flag unchanged too.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class BlinkVisibilityRunnable implements Runnable {
   final Audio41436 audio;

   BlinkVisibilityRunnable(Audio41436 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      if(this.audio.currentTimeView != null) {
         if(this.audio.trackInfoPending) {
            this.audio.currentTimeView.setVisibility(0);
         } else {
            this.audio.currentTimeView.setVisibility(4);
         }

         this.audio.trackInfoPending = !this.audio.trackInfoPending;
      }

   }
}
