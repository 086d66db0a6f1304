/*
 * Click listener that opens the URL fixed at construction through the About35555 activity's
 * openUrl.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class LinkClickListener2 implements View.OnClickListener {
	
	final About35555 activity;
	final String url;
	
	LinkClickListener2(About35555 activity, String url) {
		this.activity = activity;
		this.url = url;
	}
	
	@Override
	public final void onClick(View v) {
		activity.openUrl(url);
	}
}
