/*
 * When the attached dialog is cancelled and a trackInfoTask exists, this cancels the task with
 * interruption allowed, refreshes and resets the track info, and removes dialog 3.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Audio41432 activity;

    LoadingCancelListener(Audio41432 audio41432) {
        this.activity = audio41432;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task, nothing happens, and dialog 3 is not removed either.
        if (null != activity.trackInfoTask) {
            activity.trackInfoTask.cancel(true);
            Audio41432.refreshTrackInfoDialog(activity);
            Audio41432.resetTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
