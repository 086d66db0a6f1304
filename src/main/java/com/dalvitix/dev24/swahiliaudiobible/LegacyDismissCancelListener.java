/*
 * Clears Audio41423's showingTrackInfo flag when the dialog is cancelled, so the activity no
 * longer counts track info as shown.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class LegacyDismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio41423 audio;

    LegacyDismissCancelListener(Audio41423 pAudio) {
        audio = pAudio;
    }

    @Override
    public void onCancel(DialogInterface pDialog) {
        audio.showingTrackInfo = false;
    }
}
