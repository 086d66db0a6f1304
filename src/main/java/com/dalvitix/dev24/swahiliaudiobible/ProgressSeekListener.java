/*
 * Seek-bar listener that turns user drags into seeks on the audio service of an Audio41430 and
 * updates its elapsed-time label.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class ProgressSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio41430 audio;

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only user changes act, so progress set from code causes no seek; the label still updates
        // even when this playlist is not the one playing.
        if (flag && audio.audioService != null)
        {
            if (audio.isPlayingCurrentPlaylist())
                audio.audioService.seekTo(i);
            Audio41430.showCurrentTime(audio, Audio41430.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    ProgressSeekListener(Audio41430 audio41430)
    {
        audio = audio41430;
    }
}
