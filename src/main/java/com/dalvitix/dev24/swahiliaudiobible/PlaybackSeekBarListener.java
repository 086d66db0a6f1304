/*
 * Turns user drags of Audio41428's seek bar into seeks on the audio service and updates the
 * elapsed time label. Progress changes made by code are ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio41428 audio;

    PlaybackSeekBarListener(Audio41428 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeking applies only when this screen's playlist is the one playing, but the time label
        // follows the thumb either way.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isCurrentPlaylistPlaying()) {
                this.audio.audioService.seekTo(progress);
            }
            // progress goes unchanged to both seekTo and TimeFormatter, so the bar's range must be
            // in the units both expect.
            this.audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
