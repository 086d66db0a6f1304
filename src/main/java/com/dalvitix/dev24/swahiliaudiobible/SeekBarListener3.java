/*
 * Acts on user drags of the seek bar once a playback service is bound; programmatic changes are
 * ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	
	final Audio41426 audio;
	
	SeekBarListener3(Audio41426 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && (audio.audioService != null)) {
			// Seeks only while isPlaylistPlaying is true, but the time text follows the drag in
			// either case.
			if (audio.isPlaylistPlaying() == true) {
				audio.audioService.seekTo(progress);
			}
			Audio41426.showCurrentTime(audio, Audio41426.formatTime(progress));
		}
	}
}
