package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

/**
 * Toggles the visibility of the current time label of the parent Audio41423
 * instance, making it blink when run repeatedly.
 */
final class BlinkTaskSecondary implements Runnable {

	private final Audio41423 audio;

	BlinkTaskSecondary(Audio41423 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		if (audio.timeCurrentView != null) {
			// playbackFlag serves as the blink phase here.
			if (audio.playbackFlag) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Each run flips the phase; a missing label leaves it unchanged.
			audio.playbackFlag = !audio.playbackFlag;
		}
	}

}
