/*
 * A click on any dialog button clears Audio41427's showingTrackInfo flag; which button was pressed
 * is ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio41427 audio;

    ClearFlagOnClickListener(Audio41427 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
