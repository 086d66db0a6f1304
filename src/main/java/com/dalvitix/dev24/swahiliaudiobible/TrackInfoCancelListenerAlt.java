/*
 * Cancel listener that, while a track-info load is in flight, cancels it, updates and then resets
 * the Audio41431's track-info state, and removes dialog 3 so it is created afresh the next time it
 * is shown.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class TrackInfoCancelListenerAlt
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio41431 audio;

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (audio.trackInfoLoader != null)
        {
            audio.trackInfoLoader.cancel(true);
            Audio41431.updateTrackInfoView(audio);
            Audio41431.resetTrackInfo(audio);
            audio.removeDialog(3);
        }
    }

    TrackInfoCancelListenerAlt(Audio41431 audio41431)
    {
        audio = audio41431;
    }
}
