/*
 * Handles seek bar changes for Audio41423. Only changes made by the user count, and only while a
 * service is bound. The service seeks only when it is playing the playlist, but the time text
 * always follows the thumb. Start and stop of touch tracking do nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    final Audio41423 audio;

    SeekBarChangeHandler(Audio41423 pAudio) {
        audio = pAudio;
    }

    @Override
    public void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser) {
        if (pFromUser && audio.audioService != null) {
            if (audio.isServicePlayingPlaylist()) {
                audio.audioService.seekTo(pProgress);
            }
            audio.setCurrentTimeText(Audio41423.formatTime(pProgress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar pSeekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar pSeekBar) {}
}
