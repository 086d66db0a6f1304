/*
 * Each run shows or hides Audio41424's current-time view according to blinkVisible and then flips
 * that flag, so successive runs alternate; it does nothing while the view is null.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    final Audio41424 audio;

    BlinkIndicatorRunnable(Audio41424 pAudio) {
        audio = pAudio;
    }

    @Override
    public void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
