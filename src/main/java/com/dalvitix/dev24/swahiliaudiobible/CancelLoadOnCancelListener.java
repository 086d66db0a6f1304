/*
 * When the dialog is cancelled, interrupts any running track info task, refreshes and resets the
 * Audio41428 track info state and removes dialog 3. With no task, it does nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class CancelLoadOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio41428 audio;

    CancelLoadOnCancelListener(Audio41428 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.trackInfoTask != null) {
            // cancel(true) lets the task's worker thread be interrupted instead of running to
            // completion.
            this.audio.trackInfoTask.cancel(true);
            Audio41428.refreshTrackInfoDialog(this.audio);
            Audio41428.resetTrackInfo(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
