/*
 * Updates the seek bar and current-time label from the playback position. While playing, it
 * reposts itself every second, so the loop ends on the first run after playback stops.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdateRunnable41443 implements Runnable {

	final Audio41443 audio;
	
	ProgressUpdateRunnable41443(Audio41443 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (this.audio.audioService != null) {
			if (this.audio.seekBar != null) {
				int position = this.audio.audioService.getPosition();
				// A position of -1 is passed to the bar as is, and the label shows 0:00.
				if (position != -1) {
					this.audio.seekBar.setProgress(position);
					this.audio.setCurrentTime(TimeFormatter.format(position));
				} else {
					this.audio.seekBar.setProgress(position);
					this.audio.setCurrentTime("0:00");
				}
				
				if (this.audio.audioService.isPlaying())
					this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000L);
			} else {
				// Without a seek bar, it falls back to a full playback-state refresh.
				Audio41443.refreshPlaybackState();
			}
		}
	}
	
}
