/*
 * Clears Audio41424's showingTrackInfo flag when the dialog is cancelled, so the activity no
 * longer counts track info as shown.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio41424 audio;

    DismissCancelListener(Audio41424 pAudio) {
        audio = pAudio;
    }

    @Override
    public void onCancel(DialogInterface pDialog) {
        audio.showingTrackInfo = false;
    }
}
