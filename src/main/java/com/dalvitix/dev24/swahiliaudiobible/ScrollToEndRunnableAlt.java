/*
 * Scrolls a scroll view back to the activity's saved trackInfoScrollY, keeping the horizontal
 * offset at 0.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToEndRunnableAlt implements Runnable {

	final Audio41444 audio;
	final ScrollView scrollView;
	
	ScrollToEndRunnableAlt(Audio41444 audioi, ScrollView scrollView) {
		this.audio = audioi;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
