/*
 * Progress update step for Audio41431 that copies the service's position to the seek bar and the
 * time label. While playback continues, it posts audio.progressRunnable again one second later.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateRunnable2
    implements Runnable
{

    final Audio41431 audio;

    @Override
    public final void run()
    {
        int position;
        if (audio.audioService == null)
            return;
        if (audio.seekBar != null)
        {
            position = audio.audioService.getPosition();
            // A position of -1 is still passed to the seek bar, but the label shows 0:00 instead
            // of a formatted time.
            if (position != -1)
            {
                audio.seekBar.setProgress(position);
                Audio41431.setCurrentTime(audio, Audio41431.formatTime(position));
            } else
            {
                audio.seekBar.setProgress(position);
                Audio41431.setCurrentTime(audio, "0:00");
            }
            if (audio.audioService.isPlaying())
                audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
        } else
        {
            // With no seek bar there is nothing to update, so the play state is synced instead and
            // nothing is rescheduled.
            Audio41431.syncPlayState();
        }
    }

    ProgressUpdateRunnable2(Audio41431 audio41431)
    {
        audio = audio41431;
    }
}
