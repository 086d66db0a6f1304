/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast; as a Runnable it
 * can be posted to the activity's UI thread.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
    final Audio41437 activity;

    UnableToGetTrackInfoRunnable(final Audio41437 _activity) {
        activity = _activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        Toast.makeText(activity,
            R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }
}
