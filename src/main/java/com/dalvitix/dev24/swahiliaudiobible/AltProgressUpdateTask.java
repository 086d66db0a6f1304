/*
 * Pushes the service's playback position into the seek bar and time label, then re-posts
 * progressUpdater one second later while playing, so refreshing stops once playback does.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class AltProgressUpdateTask implements Runnable {

	final Audio41446 audio;
	
	AltProgressUpdateTask(Audio41446 audio) {
		this.audio = audio;
	}
	
	@Override
	public void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int position = audio.audioService.getPosition();
				// A position of -1 is still passed to the seek bar, but the label shows "0:00".
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter.format(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}
				
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			} else {
				// With no seek bar, updatePlaybackViews runs instead and nothing is re-posted.
				Audio41446.updatePlaybackViews();
			}
		}
	}
}
