/*
 * Clears Audio41438's showingTrackInfo flag on any button click of the dialog it is attached to,
 * whichever button was pressed.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {
    final Audio41438 audio;

    DialogClickListener4(Audio41438 paramAudio41438)
    {
        audio = paramAudio41438;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
