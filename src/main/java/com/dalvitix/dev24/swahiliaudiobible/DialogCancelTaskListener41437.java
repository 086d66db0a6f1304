/*
 * Stops a pending track-info fetch when its dialog is cancelled: it cancels trackInfoTask with
 * interruption, clears the stored item and task, then removes dialog 3.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogCancelTaskListener41437
        implements DialogInterface.OnCancelListener {
    final Audio41437 audio;

    DialogCancelTaskListener41437(final Audio41437 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no task pending the cancel does nothing, and dialog 3 is left in place.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio41437.clearTrackInfoItem(audio);
            Audio41437.clearTrackInfoTask(audio);
            audio.removeDialog(3);
        }
    }
}
