/*
 * Cancel listener that clears the owning Audio41431's showingTrackInfo flag whenever the dialog it
 * is attached to is cancelled.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class PlaybackCancelListenerAlt
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio41431 audio;

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    PlaybackCancelListenerAlt(Audio41431 audio41431)
    {
        audio = audio41431;
    }
}
