/*
 * Scrolls the given ScrollView to the vertical offset stored in Audio41448's trackInfoScrollY,
 * keeping x at 0. The offset is read when the runnable runs, not when it is created.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22 implements Runnable {
		
	final Audio41448 audio;
	final ScrollView view;
	
	ScrollToPositionRunnable22(final Audio41448 a,
			final ScrollView v) {
		audio = a;
		view = v;
	}
	
	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
	
}
