/*
 * Updates the seek bar and current-time text from the playback position, and reposts
 * activity.progressUpdater every second while playing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateTask implements Runnable {

	final Audio41432 activity;

	ProgressUpdateTask(Audio41432 audio41432) {
		this.activity = audio41432;
	}

	public final void run() {

		if (null != activity.audioService) 
		{

			if (null != activity.seekBar) 
			{

				int position = activity.audioService.getPosition();

				// A position of -1 is shown as "0:00" instead of a formatted time.
				if (position != -1) 
				{
					activity.seekBar.setProgress(position);
					String time = TimeFormatter.format(position);
					activity.setCurrentTime(time);
				} 
				else 
				{

					activity.seekBar.setProgress(position);
					String time = "0:00";					
					activity.setCurrentTime(time);
				}

				if (activity.audioService.isPlaying()) 
				{
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
				}

			} 
			else
			{
				// With no seek bar yet, the controls are prepared and nothing is reposted.
				activity.prepareControls();
			}


		}

	}

}
