/*
 * Reacts only to user drags while a service is bound. The service seeks only if this playlist is
 * playing, but the time label follows the thumb either way.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {

	final Audio41445 audio;
	
	SeekBarListener6(Audio41445 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
		if (fromuser && audio.audioService != null) {
			if (audio.isPlayingThisPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}
	
	/**
	 * Touch start and stop need no handling.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
