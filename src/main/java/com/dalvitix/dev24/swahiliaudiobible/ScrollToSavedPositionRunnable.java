/*
 * On each run, scrolls the given ScrollView to Audio41424's saved trackInfoScrollY, with the
 * horizontal offset fixed at zero.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToSavedPositionRunnable implements Runnable {
    final Audio41424 audio;
    final ScrollView scrollView;

    ScrollToSavedPositionRunnable(Audio41424 pAudio, ScrollView pScrollView) {
        audio = pAudio;
        scrollView = pScrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
