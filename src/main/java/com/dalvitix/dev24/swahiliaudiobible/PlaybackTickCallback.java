package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

/**
 * Flips timeCurrentView visibility once per run; it does not repost itself, so callers schedule
 * repeats.
 */
final class PlaybackTickCallback implements Runnable {
	
	final Audio41447 activity;
	
	PlaybackTickCallback(final Audio41447 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.timeCurrentView != null) {
			if (activity.isActive) {
				activity.timeCurrentView
				.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrentView
				.setVisibility(View.INVISIBLE);
			}
			// Toggle on every run so the view blinks
			activity.isActive = !activity.isActive;
		}
	}
	
}
