/*
 * Toggles the current-time view once per run: shown when pendingFlag is true, hidden otherwise,
 * then the flag flips so successive runs alternate.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class AltBlinkTask implements Runnable {

	final Audio41446 audio;
	
	AltBlinkTask(Audio41446 audio) {
		this.audio = audio;
	}
	
	@Override
	public void run() {
		if (audio.currentTimeView != null) {
			if (audio.pendingFlag) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.pendingFlag = !audio.pendingFlag;
		}
	}

}
