/*
 * Cancelling the dialog stops any running track-info task, allowing its thread to be interrupted.
 * The activity then finishes and clears the task and removes dialog id 3.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener
{
	final Audio41425 activity;

	CancelTaskListener2(Audio41425 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.finishTrackInfoTask();
			activity.clearTrackInfoTask();
			activity.removeDialog(3);
		}
	}
}
