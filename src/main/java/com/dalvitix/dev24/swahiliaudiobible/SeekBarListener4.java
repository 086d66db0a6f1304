/*
 * Seek-bar listener for Audio41429 that turns user drags into seeks on the playback service and
 * keeps the time text matched to the thumb position.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class SeekBarListener4
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Changes made by code, such as the progress updater's setProgress calls, are ignored, so
        // they never cause a seek.
        if (fromUser)
        {
            if ((player.audioService != null))
            {
                if (player.isServicePlayingPlaylist())
                {
                    // The seek happens only when the service is playing this screen's playlist.
                    // Otherwise only the label moves.
                    player.audioService.seekTo(progress);
                }
                player.setCurrentTimeText(TimeFormatter.format(progress));
            }
        }
    }

    /**
     * Touch start and stop need no handling, because seeking already happens on each progress
     * change.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    SeekBarListener4(Audio41429 audio41429)
    {
        player = audio41429;
    }

    final Audio41429 player;
}
