/*
 * Toggles the activity's blink view between visible and invisible on each run by flipping the
 * shared blinkOn flag; when there is no view it does nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class BlinkRunnable4 implements Runnable
{
	final Audio41441 activity;
	
	BlinkRunnable4(Audio41441 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.blinkView != null)
		{
			if (activity.blinkOn)
				activity.blinkView.setVisibility(View.VISIBLE);
			else
				activity.blinkView.setVisibility(View.INVISIBLE);
			activity.blinkOn = !activity.blinkOn;
		}
	}
}
