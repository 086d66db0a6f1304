/*
 * When run, scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY value at that
 * moment.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
	
	final Audio41426 audio;
	final ScrollView scrollView;
	
	ScrollRunnable2(Audio41426 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
