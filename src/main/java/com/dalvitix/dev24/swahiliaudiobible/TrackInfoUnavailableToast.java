/*
 * Removes dialog 3 from Audio41438 and shows the unable_to_get_track_info string as a toast, as a
 * Runnable.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class TrackInfoUnavailableToast implements Runnable {
    final Audio41438 audio;

    TrackInfoUnavailableToast(Audio41438 paramAudio41438)
    {
        audio = paramAudio41438;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast localToast = Toast.makeText(audio, R.string.unable_to_get_track_info, 1);
        localToast.show();
    }
}
