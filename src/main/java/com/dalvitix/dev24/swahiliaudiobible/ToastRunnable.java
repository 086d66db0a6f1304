/*
 * Removes dialog id 3 and shows a long toast saying track info could not be fetched; as a Runnable
 * it can be posted to the UI thread.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.Toast;

final class ToastRunnable implements Runnable
{
	final Audio41425 activity;

	ToastRunnable(Audio41425 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
