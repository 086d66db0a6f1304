/*
 * Forwards user drags of the seek bar to the playback service and updates the time label. Progress
 * set by code has fromUser false, so the progress loop's own updates never cause seeks.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class SeekBarListener41442 implements SeekBar.OnSeekBarChangeListener {
		
	final Audio41442 audio;
	
	SeekBarListener41442(Audio41442 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// React only to changes made by the user
		if (fromUser && this.audio.audioService != null) {
			// The label still follows the drag when the playlist is inactive and no seek is made.
			if (this.audio.isPlaylistActive())
				this.audio.audioService.seekTo(progress);
			this.audio.setTimeCurrent(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}
}
