/*
 * Scrolls a scroll view to the vertical offset stored in the activity's trackInfoScrollY, with x
 * fixed at 0.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {

	final Audio41443 audio;
	final ScrollView scrollView;
	
	ScrollToEndRunnable(Audio41443 audioi, ScrollView scrollView) {
		this.audio = audioi;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
