/*
 * Refreshes the Audio41439 seek bar and time label from the playback service's position,
 * formatting the time with TimeFormatter. While the service reports playing, it reschedules itself
 * every second. Without a seek bar it calls updateSeekBar, and without a service it does nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class AudioPlayerProgressTask implements Runnable {
    final Audio41439 audio;

    AudioPlayerProgressTask(Audio41439 paramAudio41439)
    {
        audio = paramAudio41439;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int j = audio.audioService.getPosition();
                // A -1 position is still written to the seek bar, but the label is set to "0:00"
                // instead of a formatted time.
                if (j != -1)
                {
                    audio.seekBar.setProgress(j);
                    String str1 = TimeFormatter.format(j);
                    audio.setCurrentTimeText(str1);
                }
                else {
                    audio.seekBar.setProgress(j);
                    audio.setCurrentTimeText("0:00");
                }
                boolean bool = audio.audioService.isPlaying();
                if (bool) {
                    // keep refreshing once a second while playing
                    SeekBar localSeekBar = audio.seekBar;
                    // Reposts audio.progressRunnable. When playback has stopped, no post is made
                    // and the updates end.
                    Runnable localRunnable = audio.progressRunnable;
                    localSeekBar.postDelayed(localRunnable, 1000L);
                }
            }
            else {
                audio.updateSeekBar();
            }
        }
    }
}
