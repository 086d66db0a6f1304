/*
 * Clears showingTrackInfo when any button of the attached dialog is pressed; the button id is
 * ignored, so every button ends the info state alike.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogClickListener41437 implements DialogInterface.OnClickListener {
    final Audio41437 audio;

    DialogClickListener41437(final Audio41437 activity) {
        audio = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int button) {
        audio.showingTrackInfo = false;
    }
}
