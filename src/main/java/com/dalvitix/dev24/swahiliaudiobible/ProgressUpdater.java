package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Updates the progress bar and playback position label periodically while
 * playing.
 */
final class ProgressUpdater implements Runnable {

	private final Audio41422 audio;

	ProgressUpdater(Audio41422 audio) {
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
					audio.setCurrentTimeText(TimeFormatter.format(currentPosition));

				} else {
					audio.seekBar.setProgress(currentPosition);
					audio.setCurrentTimeText("0:00");
				}

				// Update loop
				if (audio.audioService.isPlaying()) {
					// Reschedules itself every second only while playing; the loop ends once
					// playback stops.
					audio.seekBar.postDelayed(audio.positionUpdater, 1000);
				}

			} else {
				// Without a seek bar the update goes through updateProgressState.
				Audio41422.updateProgressState();
			}
		}
	}

}
