/*
 * Removes dialog 3 from the Audio41431 and shows a long toast (duration 1) saying the track info
 * could not be obtained.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class TrackInfoToastRunnableAlt
    implements Runnable
{

    final Audio41431 audio;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    TrackInfoToastRunnableAlt(Audio41431 audio41431)
    {
        audio = audio41431;
    }
}
