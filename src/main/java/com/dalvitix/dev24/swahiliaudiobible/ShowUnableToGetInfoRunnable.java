/*
 * Removes dialog 3 and shows a long toast saying the track information could not be obtained.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class ShowUnableToGetInfoRunnable implements Runnable
{
	final Audio41441 activity;
	
	ShowUnableToGetInfoRunnable(Audio41441 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
