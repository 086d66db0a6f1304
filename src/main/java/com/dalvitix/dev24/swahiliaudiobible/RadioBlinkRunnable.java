package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

/**
 * Toggles the visibility of the current time label of the parent Radio62277
 * instance, making it blink when run repeatedly by its ProgressTimer.
 */
final class RadioBlinkRunnable implements Runnable {

	private final Radio62277 radio;
	/**
	 * The blink phase: true shows the label on the next run.
	 */
	private boolean visible;

	RadioBlinkRunnable(Radio62277 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.timeCurrentView != null) {
			if (visible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Each run flips the phase; a missing label leaves it unchanged.
			visible = !visible;
		}
	}

}
