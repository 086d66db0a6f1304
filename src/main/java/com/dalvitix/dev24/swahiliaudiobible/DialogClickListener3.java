/*
 * Button handler for the track-info dialog. Any button clears showingTrackInfo, the same as
 * cancelling does.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogClickListener3
    implements DialogInterface.OnClickListener
{

    DialogClickListener3(Audio41429 audio41429)
    {
        player = audio41429;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The button index is ignored, so every button has the same effect.
        player.showingTrackInfo = false;
    }

    final Audio41429 player;
}
