/*
 * Copies the playback service's position to the seek bar and time label, and posts the update
 * again once a second while playing. Without a seek bar it resyncs the controls instead; without a
 * service it does nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateRunnable6 implements Runnable {

	final Audio41444 activity;
	
	ProgressUpdateRunnable6(Audio41444 parenti) {
		activity = parenti;
	}

	@Override
	public final void run() {
		int position;
	        if(activity.audioService != null) {
	            if(activity.seekBar != null) {
	                position = activity.audioService.getPosition();
	
	                // A position of -1 is still written to the bar, but the label shows 0:00
	                // instead of a formatted negative time.
	                if(position != -1) {
	                    activity.seekBar.setProgress(position);
	                    activity.setCurrentTime(TimeFormatter.format(position));
	                }
	                else {
	                    activity.seekBar.setProgress(position);
	                    activity.setCurrentTime("0:00");
	                }
	
	                // Reposting only while playing ends the loop on pause or stop, so the update
	                // must be posted again to resume.
	                if(activity.audioService.isPlaying()) {
	                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
	                }
	            }
	            else {
	                Audio41444.syncControls();
	            }
	        }

	}
}
