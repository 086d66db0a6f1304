/*
 * Clears Audio41448's showingTrackInfo mark when any button of the dialog it is attached to is
 * clicked; which button is ignored.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class FlagResetOnClickListener2 implements DialogInterface.OnClickListener {
		
	final Audio41448 activity;
	
	FlagResetOnClickListener2(final Audio41448 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {
		activity.showingTrackInfo = false;
	}
}
