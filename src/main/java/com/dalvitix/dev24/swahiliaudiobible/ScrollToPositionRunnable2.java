/*
 * Runnable that scrolls the given ScrollView to the Audio41430's trackInfoScrollY, read at run
 * time, with the horizontal offset always 0.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2
    implements Runnable
{

    final Audio41430 audio;
    final ScrollView view;

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    ScrollToPositionRunnable2(Audio41430 audio41430, ScrollView scrollview)
    {
        audio = audio41430;
        view = scrollview;
    }
}
