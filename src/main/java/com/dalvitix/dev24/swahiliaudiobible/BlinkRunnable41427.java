/*
 * Toggles an Audio41427 current-time view on each run: visible when isFlagged is true, otherwise
 * invisible, then flips the flag so the next run does the opposite.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class BlinkRunnable41427 implements Runnable {
	
	final Audio41427 audio;
	
	BlinkRunnable41427(Audio41427 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.currentTimeView != null) {
			if (audio.isFlagged == true) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.isFlagged = !audio.isFlagged;
		}
	}
}
