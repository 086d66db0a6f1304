/*
 * Removes dialog 3 and shows Audio41423 a long toast saying track info could not be obtained.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class LegacyTrackInfoToast implements Runnable {
    final Audio41423 audio;

    LegacyTrackInfoToast(Audio41423 pAudio) {
        audio = pAudio;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
