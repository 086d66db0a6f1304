/*
 * Applies user drags on this screen's seek bar to the playback service and shows the dragged time.
 * Changes made by code, and touch start or stop, do nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt3  implements SeekBar.OnSeekBarChangeListener {

	final Audio41444 activity;
	
	ProgressSeekListenerAlt3(Audio41444 parenti) {
		activity = parenti;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
		if((fromUser) && (activity.audioService != null)) {
			// The service is moved only while this playlist is playing; the label updates
			// regardless.
			if(activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		return;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		return;
	}

}
