/*
 * Makes the current-time label blink: each run applies the stored visibility to the view, then
 * flips the flag so the next run shows the opposite state.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class BlinkRunnable41443 implements Runnable {
	
	final Audio41443 audio;
	
	BlinkRunnable41443(Audio41443 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// Nothing happens, and the flag is not flipped, while the view is null.
		if (this.audio.timeCurrentView != null) {
			if (this.audio.blinkVisible)
				this.audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
			
			this.audio.blinkVisible = !this.audio.blinkVisible;
		}
	}
}
