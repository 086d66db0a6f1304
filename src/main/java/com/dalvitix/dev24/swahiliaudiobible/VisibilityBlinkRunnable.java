/*
 * Each run toggles the current-time label between visible and invisible, using dialogEnabled as
 * the phase. The label is shown when the flag is true, and the flag is flipped afterwards.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class VisibilityBlinkRunnable implements Runnable {

	final Audio41444 activity;
	
	VisibilityBlinkRunnable(Audio41444 parenti) {
		activity = parenti;
	}

	@Override
	public final void run() {
		// With no label view, the flag is not flipped either, so the phase is kept.
		if(activity.currentTimeView != null) {
			if(activity.dialogEnabled) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.dialogEnabled = !activity.dialogEnabled;
		}
	}
}
