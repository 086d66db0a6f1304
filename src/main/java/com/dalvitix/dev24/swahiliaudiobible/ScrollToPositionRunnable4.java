/*
 * Scrolls the given scroll view to x 0 and the vertical offset stored in audio.trackInfoScrollY.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final Audio41437 audio;
    final ScrollView view;

    ScrollToPositionRunnable4(final Audio41437 activity, final ScrollView scrollView) {
        audio = activity;
        view = scrollView;
    }

    @Override
    public final void run() {
        // The field is read when the runnable runs, not when it is built.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
