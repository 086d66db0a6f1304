/*
 * Applies user drags on the seek bar. When a playback service is bound, it seeks only if the
 * activity allows seeking, but it still updates the time label from the dragged position; changes
 * not made by the user are ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
	final Audio41440 activity;
	
	ProgressSeekListener2(Audio41440 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser && activity.audioService != null)
		{
			if (activity.canSeek())
				activity.audioService.seekTo(progress);
			activity.onProgressUpdate(Audio41440.formatTime(progress));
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
