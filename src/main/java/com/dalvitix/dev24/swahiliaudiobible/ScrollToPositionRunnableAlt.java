/*
 * Runnable that scrolls the given ScrollView to the Audio41431's trackInfoScrollY, read at run
 * time, with the horizontal offset always 0.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt
    implements Runnable
{

    final Audio41431 audio;
    final ScrollView view;

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    ScrollToPositionRunnableAlt(Audio41431 audio41431, ScrollView scrollview)
    {
        audio = audio41431;
        view = scrollview;
    }
}
