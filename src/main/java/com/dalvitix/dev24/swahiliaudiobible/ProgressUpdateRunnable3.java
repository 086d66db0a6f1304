/*
 * Copies the service's playback position into the seek bar and the current-time label. While
 * playback continues it reposts itself through the seek bar, forming a loop that ends once the
 * service stops playing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateRunnable3 implements Runnable {
   final Audio41436 audio;

   ProgressUpdateRunnable3(Audio41436 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      if(this.audio.audioService != null) {
         if(this.audio.seekBar != null) {
            int progress = this.audio.audioService.getPosition();
            // A position of -1 is still written to the seek bar, but the label shows "0:00"
            // instead of a formatted time.
            if(progress != -1) {
               this.audio.seekBar.setProgress(progress);
               this.audio.setCurrentTimeText(TimeFormatter.format(progress));
            } else {
               this.audio.seekBar.setProgress(progress);
               this.audio.setCurrentTimeText("0:00");
            }

            // Keep updating once a second while playing
            if(this.audio.audioService.isPlaying()) {
               this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
            }
         } else {
            // Without a seek bar the player UI is refreshed instead, and nothing is rescheduled.
            Audio41436.refreshPlayerUi();
         }
      }

   }
}
