/*
 * Button listener that clears the owning Audio41431's showingTrackInfo flag on any click,
 * whichever dialog and button index fired it.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogDismissListenerAlt
    implements android.content.DialogInterface.OnClickListener
{

    final Audio41431 audio;

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    DialogDismissListenerAlt(Audio41431 audio41431)
    {
        audio = audio41431;
    }
}
