/*
 * Forwards the user's seek-bar drags to the bound playback service and the time label. Progress
 * changes made in code, and drags while no service is bound, are ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class AudioSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio41424 activity;

	AudioSeekListener(Audio41424 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				// The service seeks only when the activity's playlist is the one playing.
				activity.audioService.seekTo(progress);
			}
			// The label follows the drag even when no seek happens.
			activity.setCurrentTime(Audio41424.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
