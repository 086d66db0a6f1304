/*
 * Scrolls the given ScrollView to Audio41447's stored trackInfoScrollY at x 0. The value is read
 * at run time, not when the runnable is built.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7 implements Runnable {
	
	final Audio41447 audio;
	final ScrollView view;
	
	ScrollToPositionRunnable7(final Audio41447 a,
			final ScrollView v) {
		audio = a;
		view = v;
	}
	
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
	
}
