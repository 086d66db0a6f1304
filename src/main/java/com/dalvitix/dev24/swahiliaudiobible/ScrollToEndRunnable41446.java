/*
 * Restores a ScrollView's vertical offset from the Audio41446 screen's trackInfoScrollY, keeping
 * the horizontal offset at 0.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToEndRunnable41446 implements Runnable {

	final Audio41446 audio;
	final ScrollView view;
	
	ScrollToEndRunnable41446(Audio41446 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}
	
	@Override
	public void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
