/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be read; it
 * opens no track-info dialog.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class TrackInfoFailedRunnable
    implements Runnable
{

    TrackInfoFailedRunnable(Audio41429 audio41429)
    {
        player = audio41429;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio41429 player;
}
