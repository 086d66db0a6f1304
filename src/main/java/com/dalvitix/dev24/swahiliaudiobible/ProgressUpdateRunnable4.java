/*
 * Refreshes the seek bar and position text from the playback service once, and posts the
 * activity's progressUpdater again one second later while playback continues. Once playing stops,
 * it stops rescheduling itself, so it has to be posted again to resume.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateRunnable4 implements Runnable {
   final Audio41440 activity;

   ProgressUpdateRunnable4(Audio41440 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(activity.audioService != null) {
         if(activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the text shows "0:00" in place of a
            // formatted time.
            if(position != -1) {
               activity.seekBar.setProgress(position);
               Audio41440.setPositionText(activity, Audio41440.formatTime(position));
            } else {
               activity.seekBar.setProgress(position);
               Audio41440.setPositionText(activity, "0:00");
            }

            if(activity.audioService.isPlaying()) {
               activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
         } else {
            // With no seek bar yet, the playback state is refreshed and nothing is rescheduled.
            Audio41440.refreshPlaybackState();
         }

      }
   }
}
