/*
 * Moves the seek bar and time label to the service's position, showing 0:00 when the position is
 * -1. While playing, it reposts the activity's seekUpdater one second later, so updates tick each
 * second until playback stops.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdater2 implements Runnable
{
	final Audio41425 activity;

	ProgressUpdater2(final Audio41425 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int position = activity.audioService.getPosition();
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.showTime(activity.getTime(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.showTime("0:00");
				}
				// reschedule once a second while playing
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
				}
			} else {
				Audio41425.getLogTag();
			}
		}
	}
}
