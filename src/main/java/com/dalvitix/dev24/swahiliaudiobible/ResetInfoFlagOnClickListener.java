/*
 * Any dialog button click clears Audio41428's showingTrackInfo flag; the which argument is not
 * consulted.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class ResetInfoFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio41428 audio;

    ResetInfoFlagOnClickListener(Audio41428 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
