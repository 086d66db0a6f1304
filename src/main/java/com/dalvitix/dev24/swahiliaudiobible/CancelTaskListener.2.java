package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

/**
 * On cancel, stops trackInfoTask with interruption, clears state and removes dialog 3. With no
 * task, nothing happens.
 */
final class CancelTaskListener41424 implements DialogInterface.OnCancelListener {
    final Audio41424 audio;

    CancelTaskListener41424(Audio41424 pAudio) {
        audio = pAudio;
    }

    @Override
    public void onCancel(DialogInterface pDialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.updateTrackInfoVisibility();
            audio.clearTrackInfoState();
            audio.removeDialog(3);
        }
    }
}
