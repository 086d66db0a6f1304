/*
 * Each run toggles the current-time view: visible when showingPlayer is true, invisible otherwise,
 * then showingPlayer is inverted so repeated runs make it blink.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class BlinkTask2 implements Runnable {

	final Audio41445 audio;
	
	BlinkTask2(Audio41445 audio) {
		this.audio = audio;
	}
	
	@Override
	public void run() {
		if (audio.timeCurrentView != null) {
			if (audio.showingPlayer) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audio.showingPlayer = !audio.showingPlayer;
		}
	}

}
