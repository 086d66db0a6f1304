/*
 * Refreshes Audio41424's seek bar and elapsed-time text from the service position, then posts
 * seekUpdater again after one second, but only while the service is playing. Nothing happens until
 * a service is set.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateRunnable implements Runnable {
    final Audio41424 audio;

    ProgressUpdateRunnable(Audio41424 pAudio) {
        audio = pAudio;
    }

    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int tProgress = audio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (tProgress != -1) {
                    audio.seekBar.setProgress(tProgress);
                    audio.setCurrentTime(Audio41424.formatTime(tProgress));
                } else {
                    audio.seekBar.setProgress(tProgress);
                    audio.setCurrentTime("0:00");
                }

                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            } else {
                // Without a seek bar, only the playback views are refreshed and no further update
                // is posted.
                audio.updatePlaybackViews();
            }
        }
    }
}
