/*
 * If a track info task exists when the dialog is cancelled, cancels it with interruption, clears
 * the pending item and task, and removes dialog 3.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio41426 audio;
	
	TaskCancelListener(Audio41426 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			Audio41426.clearTrackInfoItem(audio);
			Audio41426.clearTrackInfoTask(audio);
			audio.removeDialog(3);
		}
	}
}
