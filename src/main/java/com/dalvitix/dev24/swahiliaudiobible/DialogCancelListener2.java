/*
 * Cancelling the dialog clears the activity's showingTrackInfo flag; the click listener does the
 * same for button presses.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final Audio41425 activity;

	DialogCancelListener2(Audio41425 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{	
		activity.showingTrackInfo = false;
	}
}
