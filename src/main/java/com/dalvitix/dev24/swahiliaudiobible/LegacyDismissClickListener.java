/*
 * Clears Audio41423's showingTrackInfo flag when any dialog button is clicked, whichever button it
 * is.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class LegacyDismissClickListener implements DialogInterface.OnClickListener {
    final Audio41423 audio;

    LegacyDismissClickListener(Audio41423 pAudio) {
        audio = pAudio;
    }

    @Override
    public void onClick(DialogInterface pDialog, int pWhich) {
        audio.showingTrackInfo = false;
    }
}
