/*
 * Scrolls the view to the activity's scrollY, read when it runs rather than when it is built, with
 * the horizontal offset at 0.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable
{
	final Audio41441 activity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable6(Audio41441 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, activity.scrollY);
	}
}
