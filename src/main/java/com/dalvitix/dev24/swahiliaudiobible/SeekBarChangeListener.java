/*
 * Handles only user drags on the Audio41438 seek bar, and only when a playback service is bound.
 * The time label always follows the drag, while a seek is sent only if the shown playlist is the
 * one playing. Progress set from code, as the progress task does, is ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio41438 audio;

    SeekBarChangeListener(Audio41438 paramAudio41438)
    {
        audio = paramAudio41438;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            AudioService audioService = audio.audioService;
            if (audioService != null)
            {
                // The seek waits on isPlayingPlaylist, but the label below is updated either way.
                boolean bool = audio.isPlayingPlaylist();
                if (bool)
                {
                    AudioService localAudioService = audio.audioService;
                    localAudioService.seekTo(progress);
                }
                String str = Audio41438.formatTime(progress);
                Audio41438.setCurrentTimeText(audio, str);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
