/*
 * Toggles an Audio41426 current-time view on each run: visible when hasPendingInfo is true,
 * otherwise invisible, then flips the flag so the next run does the opposite.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	
	final Audio41426 audio;
	
	BlinkRunnable2(Audio41426 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.timeCurrentView != null) {
			if (audio.hasPendingInfo == true) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audio.hasPendingInfo = !audio.hasPendingInfo;
		}
	}
}
