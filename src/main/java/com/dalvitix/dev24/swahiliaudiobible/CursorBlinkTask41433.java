package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

/**
 * Each run applies cursorVisible to timeCurrentView. Nothing happens while the view is null.
 */
final class CursorBlinkTask41433 implements Runnable {

	final Audio41433 activity;

	CursorBlinkTask41433(Audio41433 audio41433) {
		this.activity = audio41433;
	}

	public final void run() {
		if (null != activity.timeCurrentView) 
		{
			if (activity.cursorVisible) 
			{
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			} 
			else 
			{
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// The flag is flipped after it is applied, so the next run shows the opposite state.
			activity.cursorVisible = !activity.cursorVisible ? true : false;
		}	}

}
