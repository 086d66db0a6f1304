/*
 * Handles seek-bar changes on an Audio41447 screen. Only changes made by the user count, so
 * progress set from code never causes a seek. The service seeks only if the screen's playlist is
 * the one playing, but the time label follows the drag either way.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class SeekBarProgressListener2 implements SeekBar.OnSeekBarChangeListener {
		
	final Audio41447 activity;
	
	SeekBarProgressListener2(final Audio41447 a) {
		activity = a;
	}
	
	@Override
	public final void onProgressChanged(
	final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Does nothing before the playback service is bound.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setTimeCurrent(
			TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {}
	
}
