/*
 * When the dialog is cancelled, cancels Audio41423's infoTask with true, refreshes track-info
 * visibility, clears the stored track-info state and removes dialog 3. If no task is set, it does
 * nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class LegacyCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio41423 audio;

    LegacyCancelTaskListener(Audio41423 pAudio) {
        audio = pAudio;
    }

    @Override
    public void onCancel(DialogInterface pDialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.updateTrackInfoVisibility();
            audio.clearTrackInfoState();
            audio.removeDialog(3);
        }
    }
}
