/*
 * Button listener that clears the owning Audio41430's showingTrackInfo flag on any click,
 * whichever dialog and button index fired it.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    final Audio41430 audio;

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    DialogDismissListener(Audio41430 audio41430)
    {
        audio = audio41430;
    }
}
