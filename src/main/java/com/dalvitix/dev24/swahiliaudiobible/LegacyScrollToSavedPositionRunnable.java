/*
 * On each run, scrolls the given ScrollView to Audio41423's saved trackInfoScrollY, with the
 * horizontal offset fixed at zero.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class LegacyScrollToSavedPositionRunnable implements Runnable {
    final Audio41423 audio;
    final ScrollView scrollView;

    LegacyScrollToSavedPositionRunnable(Audio41423 pAudio, ScrollView pScrollView) {
        audio = pAudio;
        scrollView = pScrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
