/*
 * Cancel listener that, while a track-info load is in flight, cancels it, drops the Audio41430's
 * item and loader references, and removes dialog 3 so it is created afresh the next time it is
 * shown.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class TrackInfoCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio41430 audio;

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (audio.trackInfoLoader != null)
        {
            audio.trackInfoLoader.cancel(true);
            Audio41430.clearTrackInfoItem(audio);
            Audio41430.clearTrackInfoLoader(audio);
            audio.removeDialog(3);
        }
    }

    TrackInfoCancelListener(Audio41430 audio41430)
    {
        audio = audio41430;
    }
}
