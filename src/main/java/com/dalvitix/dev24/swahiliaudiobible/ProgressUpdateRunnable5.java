/*
 * Copies the service's playback position into the progress bar and time label, and posts itself
 * again 1000 ms later while playing, so the updates stop once playback stops.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateRunnable5 implements Runnable
{
	final Audio41441 activity;
	
	ProgressUpdateRunnable5(Audio41441 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.service != null)
		{
			if (activity.progressBar != null)
			{
				final int currentPosition = activity.service.getPosition();
				// A position of -1 is still written to the bar, but the label shows 0:00 instead
				// of a formatted time.
				if (currentPosition != -1)
				{
					activity.progressBar.setProgress(currentPosition);
					activity.onProgressUpdate(Audio41441.formatTime(currentPosition));
				}
				else
				{
					activity.progressBar.setProgress(currentPosition);
					activity.onProgressUpdate("0:00");
				}
				if (activity.service.isPlaying())
					activity.progressBar.postDelayed(activity.progressUpdater, 1000);
			}
			else
				Audio41441.syncProgress();
		}
	}
}
