/*
 * When the dialog is cancelled and a metadata task exists, it cancels that task with interruption,
 * tears it down, ends the track-info request and removes dialog 3; otherwise it does nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class InfoDialogTaskCancelListener implements DialogInterface.OnCancelListener
{
	final Audio41441 activity;
	
	InfoDialogTaskCancelListener(Audio41441 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.metadataTask != null)
		{
			activity.metadataTask.cancel(true);
			activity.doTeardownMetadataTask();
			activity.finishTrackInfoRequest();
			activity.removeDialog(3);
		}
	}
}
