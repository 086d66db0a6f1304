/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained; no track info
 * fields or flags are changed.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable implements Runnable {
    final Audio41428 audio;

    TrackInfoErrorToastRunnable(Audio41428 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
