/*
 * Clears Audio41424's showingTrackInfo flag when any dialog button is clicked, whichever button it
 * is.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Audio41424 audio;

    DismissClickListener(Audio41424 pAudio) {
        audio = pAudio;
    }

    @Override
    public void onClick(DialogInterface pDialog, int pWhich) {
        audio.showingTrackInfo = false;
    }
}
