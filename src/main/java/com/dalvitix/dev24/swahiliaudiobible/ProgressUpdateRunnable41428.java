/*
 * Moves the Audio41428 seek bar and current-time label to the service's playback position, and
 * reposts itself every second while playing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateRunnable41428 implements Runnable {
    final Audio41428 audio;

    ProgressUpdateRunnable41428(Audio41428 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Nothing happens without a service; without a seekBar, updateProgressState runs instead.
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int time = this.audio.audioService.getPosition();
                // A position of -1 still goes to setProgress as is, while the label shows 0:00.
                if (time != -1) {
                    this.audio.seekBar.setProgress(time);
                    this.audio.setCurrentTimeText(TimeFormatter.format(time));
                } else {
                    this.audio.seekBar.setProgress(time);
                    this.audio.setCurrentTimeText("0:00");
                }
                // Once playback is paused or stopped the loop ends, and something else must post
                // this runnable again to resume updates.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
                    return;
                }
                return;
            }
            Audio41428.updateProgressState();
        }
    }
}
