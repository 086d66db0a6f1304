/*
 * Cancel handler for the track-info dialog that marks the dialog as no longer showing, so the
 * player's showingTrackInfo flag stays in step with the screen.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener3
    implements DialogInterface.OnCancelListener
{

    DialogCancelListener3(Audio41429 audio41429)
    {
        player = audio41429;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        player.showingTrackInfo = false;
    }

    final Audio41429 player;
}
