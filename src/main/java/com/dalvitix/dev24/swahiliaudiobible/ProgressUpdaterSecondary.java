package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Updates the progress bar and playback position label periodically while
 * playing.
 * 
 * @see com.dalvitix.dev24.swahiliaudiobible.Audio41423#updateProgressState()
 */
final class ProgressUpdaterSecondary implements Runnable {

	private final Audio41423 audio;

	ProgressUpdaterSecondary(Audio41423 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {

				int currentPosition = audio.audioService.getPosition();
				// -1 means no position is available, and the label then shows 0:00.
				if (currentPosition != -1) {

					// Update progress bar and current time label
					audio.seekBar.setProgress(currentPosition);
					Audio41423.showCurrentTime(audio, Audio41423.formatTime(currentPosition));

				} else {
					audio.seekBar.setProgress(currentPosition);
					Audio41423.showCurrentTime(audio, "0:00");
				}

				// Reschedules itself every second only while playing; the loop ends once playback
				// stops or pauses.
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.seekBarUpdater,
							1000);
				}

			} else {
				// Without a seek bar the update goes through updateProgressState.
				Audio41423.updateProgressState();
			}
		}
	}

}
