/*
 * Makes the current-time view of an Audio41448 screen blink: each run shows or hides it according
 * to the activity's shared flag, then inverts that flag for the next run.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class BlinkIndicatorRunnable2 implements Runnable {
	
	final Audio41448 activity;
	
	BlinkIndicatorRunnable2(final Audio41448 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// Without a view the flag is left unchanged, so the blink phase resumes where it stopped
		// once a view exists.
		if (activity.currentTimeView != null) {
			if (activity.flag) {
				activity.currentTimeView
				.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView
				.setVisibility(View.INVISIBLE);
			}
			// Toggle on every run so the view blinks
			activity.flag = !activity.flag;
		}
	}
	
}
