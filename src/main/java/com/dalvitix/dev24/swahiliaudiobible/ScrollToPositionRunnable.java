/*
 * Runnable that scrolls a track-info ScrollView back to the saved vertical offset, reading
 * trackInfoScrollY when it runs, not when it is created.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
    implements Runnable
{
    ScrollToPositionRunnable(Audio41429 audio41429, ScrollView scrollview)
    {
        player = audio41429;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        // The x offset is always 0, so only the vertical scroll is restored.
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio41429 player;
    final ScrollView scrollView;
}
