/*
 * Scrolls a ScrollView to the Audio41427 screen's trackInfoScrollY.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToSavedPositionRunnable41427 implements Runnable {
    final Audio41427 audio;
    final ScrollView scrollView;

    ScrollToSavedPositionRunnable41427(Audio41427 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read when the runnable runs, not when it is built, so a later change to
        // trackInfoScrollY still applies.
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
