/*
 * Clears Audio41448's showingTrackInfo mark when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.DialogInterface;

final class FlagResetOnCancelListener2 implements
DialogInterface.OnCancelListener {
		
	final Audio41448 activity;
	
	FlagResetOnCancelListener2(final Audio41448 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
