/*
 * Copies the playback position into Audio41448's seek bar and time text, and reposts itself every
 * second while the service is playing. Without a seek bar it asks the activity to update its
 * progress state instead.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateRunnable7 implements Runnable {
	
	final Audio41448 activity;
	
	ProgressUpdateRunnable7(
	final Audio41448 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int pos = activity.audioService.getPosition();
				// -1 means no position is known: the bar still receives -1 and the text shows
				// 0:00.
				if (pos != -1) {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(
					TimeFormatter.format(
					pos));
				} else {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(
					"0:00");
				}
				// Polling stops once playback stops; progressUpdater must be posted again to
				// restart it.
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(
					activity.progressUpdater, 1000L);
				}
			} else {
				Audio41448.updateProgressState();
			}
		}
	}
}
