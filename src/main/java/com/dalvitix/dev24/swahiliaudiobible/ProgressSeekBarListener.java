/*
 * Turns user drags of Audio41427's seek bar into seeks on the audio service and keeps the current
 * time label in step. Changes made by code are ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio41427 audio;

    ProgressSeekBarListener(Audio41427 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only when this screen's playlist is the one playing; the label shows the chosen
        // position either way.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isCurrentPlaylistPlaying()) {
                this.audio.audioService.seekTo(progress);
            }
            // The raw progress value is formatted by Audio41427.formatTime, so the bar's range
            // must match the units seekTo uses.
            Audio41427.updateCurrentTime(this.audio, Audio41427.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
