/*
 * Cancelling the dialog clears Audio41428's showingTrackInfo flag, matching
 * ResetInfoFlagOnClickListener's handling of button clicks.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class ResetInfoFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio41428 audio;

    ResetInfoFlagOnCancelListener(Audio41428 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
