/*
 * Scrolls the given view to the activity's saved trackInfoScrollY, reading that value when run
 * rather than when built.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
	final Audio41425 activity;
	final ScrollView view;

	ScrollRunnable(Audio41425 activity, ScrollView view)
	{
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
