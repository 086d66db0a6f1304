/*
 * Clears dialogShowing on a click from any button, whatever the which value, so the dialog no
 * longer counts as shown.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class InfoDialogClickListener implements DialogInterface.OnClickListener
{
	final Audio41441 activity;
	
	InfoDialogClickListener(Audio41441 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.dialogShowing = false;
	}
}
