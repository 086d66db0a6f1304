/*
 * Forwards user drags of the progress bar to the AudioService and mirrors the chosen position in
 * the current time label.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

/**
 * Handles seeking with the progress bar.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final Audio41422 audio;

	SeekBarListener(Audio41422 audio) {
		this.audio = audio;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// ProgressUpdater's setProgress calls arrive with fromUser false and are ignored.
		if (fromUser && audio.audioService != null) {
			// The label follows the drag even when a different playlist is playing. Only the seek
			// depends on this playlist.
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}

}
