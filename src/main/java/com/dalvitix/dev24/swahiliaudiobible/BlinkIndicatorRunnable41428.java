/*
 * Each run shows or hides blinkView according to blinkVisible and then flips the flag, so repeated
 * runs make the view blink. While the view is null, nothing changes.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class BlinkIndicatorRunnable41428 implements Runnable {
    final Audio41428 audio;

    BlinkIndicatorRunnable41428(Audio41428 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.blinkView != null) {
            if (this.audio.blinkVisible) {
                this.audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.audio.blinkView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
