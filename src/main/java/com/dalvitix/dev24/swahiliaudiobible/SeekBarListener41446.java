/*
 * Seeks the Audio41446 player when the user drags the seek bar, and shows the dragged position as
 * m:ss.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class SeekBarListener41446 implements SeekBar.OnSeekBarChangeListener {

	final Audio41446 audio;
	
	SeekBarListener41446(Audio41446 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
		if (fromuser && audio.audioService != null) {
			// Without a playing playlist the label still follows the thumb, but no seek happens.
			// Progress is in milliseconds, e.g. 65000 gives "1:05".
			if (audio.isPlaylistPlaying()) {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
