/*
 * Sets the Audio41433 seek bar and current-time label from the service's playback position,
 * reposting itself every second while playing. Without a seek bar it calls prepareControls
 * instead.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateTask41433 implements Runnable {

	final Audio41433 activity;

	ProgressUpdateTask41433(Audio41433 audio41433) {
		this.activity = audio41433;
	}

	public final void run() {

		if (null != activity.audioService) 
		{

			if (null != activity.seekBar) 
			{

				int position = activity.audioService.getPosition();

				// -1 means no position: the bar still gets -1 and the label reads 0:00.
				if (position != -1) 
				{
					activity.seekBar.setProgress(position);
					String time = TimeFormatter.format(position);
					Audio41433.setCurrentTimeText(activity, time);
				} 
				else 
				{

					activity.seekBar.setProgress(position);
					String time = "0:00";					
					Audio41433.setCurrentTimeText(activity, time);
				}

				// When not playing the chain stops, and it needs a new post to restart.
				if (activity.audioService.isPlaying()) 
				{
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
				}

			} 
			else
			{
				Audio41433.prepareControls();
			}


		}

	}

}
