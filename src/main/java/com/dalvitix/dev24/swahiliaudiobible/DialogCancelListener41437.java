/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, for example by back
 * press, so the activity no longer treats the info as shown.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener41437 implements DialogInterface.OnCancelListener {
    final Audio41437 audio;

    DialogCancelListener41437(final Audio41437 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
