/*
 * Scrolls a ScrollView to the vertical offset the Audio41433 screen keeps in trackInfoScrollY,
 * with the horizontal offset fixed at 0.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionTask41433 implements Runnable {

	final Audio41433 activity;
	final ScrollView scrollView;

	ScrollToPositionTask41433(Audio41433 audio41433, ScrollView scrollView2) {
		this.activity = audio41433;
		this.scrollView = scrollView2;
	}

	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

}
