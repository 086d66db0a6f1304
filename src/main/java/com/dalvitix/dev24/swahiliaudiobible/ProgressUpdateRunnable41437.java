/*
 * Copies the playback position from the audio service into the seek bar and time label, then
 * reposts audio.progressRunnable after 1000 ms while the service is playing, so updates stop once
 * playback stops.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateRunnable41437 implements Runnable {
    final Audio41437 audio;

    ProgressUpdateRunnable41437(final Audio41437 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        // With no service bound the run does nothing and schedules no further update.
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int position = audio.audioService.getPosition();

                // A position of -1 shows 0:00 on the label, while the bar is still given -1.
                if (position != -1) {
                    /* Update playback progress visuals */
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio41437.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
        
                /* Schedule next update */
                if (audio.audioService.isPlaying()) {
                	// Posting through the seek bar uses the view's message queue; once isPlaying()
                	// is false nothing is reposted.
                	audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            } else {
                /* Seek bar not yet available */
            	audio.updateControls();
            }
        }
    }
}
