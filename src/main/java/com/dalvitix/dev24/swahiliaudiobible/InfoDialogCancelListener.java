/*
 * Clears the activity's dialogShowing flag when the dialog is cancelled, so the activity stops
 * treating it as shown.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class InfoDialogCancelListener implements DialogInterface.OnCancelListener
{
	final Audio41441 activity;
	
	InfoDialogCancelListener(Audio41441 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.dialogShowing = false;
	}
}
