/*
 * Handles cancelling the loading dialog. If a track-info task exists, it cancels that task, resets
 * the track-info state and removes dialog 3. With no task, cancelling does nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class CancelLoadingListener
    implements DialogInterface.OnCancelListener
{

    CancelLoadingListener(Audio41429 audio41429)
    {
        player = audio41429;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (player.trackInfoTask != null)
        {
            // The task is cancelled before the state is reset, so a task that is still running is
            // asked to stop before its fields are cleared.
            player.trackInfoTask.cancel(true);
            player.prepareTrackInfo();
            player.clearTrackInfo();
            player.removeDialog(3);
        }
    }

    final Audio41429 player;
}
