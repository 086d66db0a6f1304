/*
 * Scrolls the given view vertically to audio.trackInfoScrollY, which is read when the task runs
 * rather than when it is created.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionTask5 implements Runnable {

	final Audio41445 audio;
	final ScrollView view;
	
	ScrollToPositionTask5(Audio41445 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}
	
	@Override
	public void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
