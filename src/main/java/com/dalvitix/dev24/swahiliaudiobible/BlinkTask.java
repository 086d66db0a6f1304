package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

/**
 * Toggles the visibility of the current time label of the parent Audio41422
 * instance, making it blink when run repeatedly.
 */
final class BlinkTask implements Runnable {

	private final Audio41422 audio;

	BlinkTask(Audio41422 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		if (audio.timeCurrentView != null) {
			// pendingSeek serves as the blink phase here.
			if (audio.pendingSeek) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Each run flips the phase; a missing label leaves it unchanged.
			audio.pendingSeek = !audio.pendingSeek;
		}
	}

}
