/*
 * When its dialog is cancelled while a track info task exists, cancels that task, resets the track
 * info state and removes dialog 3. With no task it does nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;
import android.os.AsyncTask;

final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio41438 audio;

    TrackInfoCancelListener2(Audio41438 paramAudio41438)
    {
        audio = paramAudio41438;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (audio.infoTask != null)
        {
            AsyncTask localAsyncTask = audio.infoTask;
            boolean bool = true;
            // cancel(true) allows the running worker thread to be interrupted.
            localAsyncTask.cancel(bool);
            audio.prepareTrackInfoDialog();
            audio.clearTrackInfo();
            audio.removeDialog(3);
        }
    }
}
