/*
 * Turns user drags on the Audio41433 seek bar into seeks and updates the current-time label to
 * match the dragged position.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class SeekBarListener41433 implements SeekBar.OnSeekBarChangeListener {

	final Audio41433 activity;

	SeekBarListener41433(Audio41433 audio41433) {
		this.activity = audio41433;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Changes made by code through setProgress arrive with fromUser false, so they never
		// trigger a seek.
		if (fromUser) 
		{

			if (null != activity.audioService) 
			{
				if (activity.isPlayingPlaylist()) 
				{
					// Seeks only while a playlist plays. Otherwise only the label moves, e.g.
					// progress 125000 ms shows as "2:05".
					activity.audioService.seekTo(progress);
				}

				String time = TimeFormatter.format(progress);

				Audio41433.setCurrentTimeText(activity, time);
			} 

		}		
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	public final void onStopTrackingTouch(SeekBar seekBar) {

	}

}
