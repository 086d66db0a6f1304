/*
 * Shows the service's playback position on the Audio41435 seek bar and time label, and repeats
 * each second while playing. It falls back to updateSeekBar when there is no seek bar.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdater41435 implements Runnable {
   final Audio41435 audio;

   ProgressUpdater41435(Audio41435 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      if(this.audio.audioService != null) {
         if(this.audio.seekBar != null) {
            int progress = this.audio.audioService.getPosition();
            // With no position (-1) the bar receives -1 and the label shows 0:00.
            if(progress != -1) {
               this.audio.seekBar.setProgress(progress);
               this.audio.setCurrentTime(TimeFormatter.format(progress));
            } else {
               this.audio.seekBar.setProgress(progress);
               this.audio.setCurrentTime("0:00");
            }

            // Keep updating once a second while playing
            if(this.audio.audioService.isPlaying()) {
               this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
            }
         } else {
            // Runs only when the seek bar is null, and nothing is rescheduled from this branch.
            this.audio.updateSeekBar();
         }
      }

   }
}
