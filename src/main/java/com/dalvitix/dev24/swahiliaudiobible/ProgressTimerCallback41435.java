/*
 * Toggles the Audio41435 current-time label on each run, so repeated runs by a timer make it
 * blink.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressTimerCallback41435 implements Runnable {
   final Audio41435 audio;

   ProgressTimerCallback41435(Audio41435 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      if(this.audio.timeCurrent != null) {
         if(this.audio.blinkVisible) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, and the flag flips afterwards.
            this.audio.timeCurrent.setVisibility(0);
         } else {
            this.audio.timeCurrent.setVisibility(4);
         }

         this.audio.blinkVisible = !this.audio.blinkVisible;
      }

   }
}
