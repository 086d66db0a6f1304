/*
 * Pressing any dialog button clears the activity's showingTrackInfo flag, whichever button was
 * chosen, matching the cancel path.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener
{
	final Audio41425 activity;

	DialogClickListener2(Audio41425 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
