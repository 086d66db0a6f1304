/*
 * Refreshes the Audio41438 seek bar and current-time label from the playback service's position.
 * While playback continues, it reschedules itself on the seek bar every second. Without a seek bar
 * it calls updateSeekBar instead, and without a service it does nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class AudioActivityProgressTask implements Runnable {
    final Audio41438 audio;

    AudioActivityProgressTask(Audio41438 paramAudio41438)
    {
        audio = paramAudio41438;
    }

    @Override
    public final void run() {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int j = audio.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows "0:00"
                // instead of a formatted time.
                if (j != -1)
                {
                    audio.seekBar.setProgress(j);
                    String str1 = Audio41438.formatTime(j);
                    Audio41438.setCurrentTimeText(audio, str1);
                }
                else
                {
                    audio.seekBar.setProgress(j);
                    Audio41438.setCurrentTimeText(audio, "0:00");
                }
                boolean bool = audio.audioService.isPlaying();
                if (bool)
                {
                    // keep refreshing once a second while playing
                    SeekBar localSeekBar = audio.seekBar;
                    // Posts whatever audio.progressRunnable holds. Once playback stops, nothing is
                    // posted and the refresh loop ends.
                    Runnable localRunnable = audio.progressRunnable;
                    localSeekBar.postDelayed(localRunnable, 1000L);
                }
            }
            else
            {
                audio.updateSeekBar();
            }
        }
    }
}
