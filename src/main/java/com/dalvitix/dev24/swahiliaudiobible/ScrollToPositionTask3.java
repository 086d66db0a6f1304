/*
 * Scrolls the given ScrollView to Audio41438's trackInfoScrollY with horizontal offset 0. The
 * offset is read when the task runs, not when it is created.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
    final Audio41438 audio;
    final ScrollView view;

    ScrollToPositionTask3(Audio41438 paramAudio41438, ScrollView paramScrollView)
    {
        audio = paramAudio41438;
        view = paramScrollView;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
