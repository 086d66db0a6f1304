/*
 * Turns user drags of the seek bar into seeks on the audio service and updates the time label;
 * touch start and stop are ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class ProgressSeekListener41437 implements SeekBar.OnSeekBarChangeListener {
    final Audio41437 audio;

    ProgressSeekListener41437(final Audio41437 activity) {
        audio = activity;
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // fromUser leaves out the setProgress calls made by the progress updater, so playback
        // updates are not sent back as seeks.
        if (fromUser && audio.audioService != null) {
            // When isPlayingPlaylist() is false no seek is sent, yet the label still follows the
            // drag.
            if (audio.isPlayingPlaylist()) {
                /* Seek to progress in track */
                audio.audioService.seekTo(progress);
            }

            /* Show time visuals for new position */
            audio.setCurrentTime(Audio41437.formatTime(progress));
        }
    }
}
