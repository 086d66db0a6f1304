/*
 * Makes the current-time label blink: each run applies the stored visibility to the view, then
 * flips the flag so the next run shows the opposite state.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class BlinkRunnable41442 implements Runnable {
	
	final Audio41442 audio;
	
	BlinkRunnable41442(Audio41442 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// Nothing happens, and the flag is not flipped, while the view is null.
		if (this.audio.timeCurrent != null) {
			if (this.audio.blinkVisible)
				this.audio.timeCurrent.setVisibility(View.VISIBLE);
			else
				this.audio.timeCurrent.setVisibility(View.INVISIBLE);
			
			this.audio.blinkVisible = !this.audio.blinkVisible;
		}
	}
}
