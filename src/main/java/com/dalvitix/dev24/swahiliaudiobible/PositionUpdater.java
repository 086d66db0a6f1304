package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Updates the playback position label of the parent Radio62277 instance
 * periodically while playing. The radio has no seek bar.
 */
final class PositionUpdater implements Runnable {

	private final Radio62277 radio;

	PositionUpdater(Radio62277 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.audioService != null) {
			int currentPosition = radio.audioService.getPosition();
			// -1 means no position is available, and the label then shows 0:00.
			if (currentPosition != -1) {
				radio.setTimeText(TimeFormatter.format(currentPosition));
			} else {
				radio.setTimeText("0:00");
			}

			// Update loop
			if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
				// Reschedules itself every second only while playing.
				radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
			}
		}
	}

}
