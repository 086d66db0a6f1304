package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog of Radio62277 to its last known vertical
 * scroll position.
 */
final class ScrollDescriptionRunnable implements Runnable {

	private final Radio62277 radio;
	private final ScrollView scrollView;

	ScrollDescriptionRunnable(Radio62277 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		// Restores only the vertical offset; the horizontal offset is always set to 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

}
