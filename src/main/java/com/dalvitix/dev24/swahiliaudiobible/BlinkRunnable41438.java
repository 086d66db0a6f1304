/*
 * Shows or hides the current-time view on each run, so posting it over and over makes the view
 * blink; blinkVisible on the activity holds the phase between runs.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class BlinkRunnable41438 implements Runnable {
    final Audio41438 audio;

    BlinkRunnable41438(final Audio41438 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(android.view.View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(android.view.View.INVISIBLE);
            }
            // The phase flips after the view is set, so the next run applies the opposite state;
            // with a null view neither the view nor the phase changes.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
