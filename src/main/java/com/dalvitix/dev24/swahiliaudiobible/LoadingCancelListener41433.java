/*
 * Handles the cancel of an Audio41433 dialog. If a track-info task is running, it cancels that
 * task, clears the activity's track-info item and task, and removes dialog 3; with no task running
 * it does nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class LoadingCancelListener41433 implements DialogInterface.OnCancelListener {
    final Audio41433 activity;

    LoadingCancelListener41433(Audio41433 audio41433) {
        this.activity = audio41433;
    }

    public final void onCancel(DialogInterface dialog) {
        if (null != activity.trackInfoTask) {
            activity.trackInfoTask.cancel(true);
            Audio41433.clearTrackInfoItem(activity);
            Audio41433.clearTrackInfoTask(activity);
            // removeDialog drops the managed dialog with id 3, so a later showDialog(3) builds it
            // afresh.
            activity.removeDialog(3);
        }
    }
}
