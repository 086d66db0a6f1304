package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

/**
 * Scrolls to the last known vertical scroll position for the track info dialog.
 */
final class ScrollToPositionTask implements Runnable {

	private final Audio41422 audio;
	private final ScrollView scrollView;

	ScrollToPositionTask(Audio41422 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		// Restores only the vertical offset; the horizontal offset is always set to 0.
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}

}
