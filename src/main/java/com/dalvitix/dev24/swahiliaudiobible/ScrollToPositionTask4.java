/*
 * Moves the scroll view to the activity's scrollY, taken at run time and not at construction,
 * keeping x at 0.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable
{
	final Audio41440 activity;
	final ScrollView scrollView;
	
	ScrollToPositionTask4(Audio41440 activity, ScrollView scrollView)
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
