/*
 * Shows or hides the current-time view from cursorVisible and then flips the flag, so repeated
 * runs make it blink.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class CursorBlinkTask implements Runnable {

	final Audio41432 activity;

	CursorBlinkTask(Audio41432 audio41432) {
		this.activity = audio41432;
	}

	public final void run() {
		if (null != activity.currentTimeView) 
		{
			if (activity.cursorVisible) 
			{
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} 
			else 
			{
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flip comes after the visibility is applied, so the next run shows the opposite
			// state; a null view leaves the flag unchanged.
			activity.cursorVisible = !activity.cursorVisible ? true : false;
		}	}

}
