/*
 * Cancel listener that clears the owning Audio41430's showingTrackInfo flag whenever the dialog it
 * is attached to is cancelled.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class PlaybackCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio41430 audio;

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    PlaybackCancelListener2(Audio41430 audio41430)
    {
        audio = audio41430;
    }
}
