/*
 * When the dialog it is attached to is cancelled, clears Audio41438's showingTrackInfo flag, which
 * the track info callbacks set before showing dialog 2.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
    final Audio41438 audio;

    DialogCancelListener5(Audio41438 paramAudio41438)
    {
        audio = paramAudio41438;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
