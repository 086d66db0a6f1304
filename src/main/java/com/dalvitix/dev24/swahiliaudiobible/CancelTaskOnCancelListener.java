/*
 * When the dialog is cancelled, interrupts any running track info task, then refreshes and resets
 * the Audio41427 track info state and removes dialog 3. With no task, nothing happens.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio41427 audio;

    CancelTaskOnCancelListener(Audio41427 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.trackInfoTask != null) {
            // Passing true allows the running task's thread to be interrupted.
            this.audio.trackInfoTask.cancel(true);
            Audio41427.refreshTrackInfo(this.audio);
            Audio41427.resetTrackInfo(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
