/*
 * Copies the service position into the seek bar and the current-time text, and re-posts
 * progressRunnable after 1000 ms while playing; a position of -1 shows "0:00".
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateTask2 implements Runnable {

	final Audio41445 audio;
	
	ProgressUpdateTask2(Audio41445 audio) {
		this.audio = audio;
	}
	
	@Override
	public void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int position = audio.audioService.getPosition();
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setCurrentTimeText("0:00");
				}
				
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
				}
			} else {
				// With no seek bar, updatePlaybackViews runs instead and nothing is re-posted.
				Audio41445.updatePlaybackViews();
			}
		}
	}
	
}
