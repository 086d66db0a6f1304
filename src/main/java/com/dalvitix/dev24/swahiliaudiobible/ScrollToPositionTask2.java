/*
 * Scrolls the given view vertically to the offset held in trackInfoScrollY and keeps the
 * horizontal offset at 0.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {

	final Audio41432 activity;
	final ScrollView scrollView;

	ScrollToPositionTask2(Audio41432 audio41432, ScrollView scrollView2) {
		this.activity = audio41432;
		this.scrollView = scrollView2;
	}

	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

}
