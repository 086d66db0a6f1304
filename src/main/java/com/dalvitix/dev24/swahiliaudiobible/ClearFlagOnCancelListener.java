/*
 * Cancelling the dialog clears Audio41427's showingTrackInfo flag, the same flag
 * ClearFlagOnClickListener clears on a button click.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio41427 audio;

    ClearFlagOnCancelListener(Audio41427 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
