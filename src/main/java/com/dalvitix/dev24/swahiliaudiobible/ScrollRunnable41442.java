/*
 * Scrolls the given view back to the activity's stored vertical offset, with the horizontal
 * position fixed at zero.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollRunnable41442 implements Runnable {
	
	final Audio41442 audio;
	final ScrollView scrollView;
	
	ScrollRunnable41442(Audio41442 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	@Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.listOffsetScrollY);
    }
}
