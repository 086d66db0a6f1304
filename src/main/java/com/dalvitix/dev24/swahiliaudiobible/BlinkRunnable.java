/*
 * Each run applies the activity's flag to the view's visibility and then flips the flag, so
 * posting the runnable repeatedly makes the view blink. It never reschedules itself.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class BlinkRunnable implements Runnable
{
	final Audio41425 activity;

	BlinkRunnable (Audio41425 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.blinkView != null) {
			if (activity.blinkVisible) {
				activity.blinkView.setVisibility(View.VISIBLE);
			} else {
				activity.blinkView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = activity.blinkVisible ? false : true;
		}
	}
}
