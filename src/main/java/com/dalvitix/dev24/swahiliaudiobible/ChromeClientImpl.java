package com.dalvitix.dev24.swahiliaudiobible;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Answers a page's request for the location with Facebook38146's geolocation flag (off), without
 * remembering the answer.
 */
final class ChromeClientImpl extends WebChromeClient {
	final Facebook38146 activity;

	/**
	 * The byte value is never read.
	 */
	ChromeClientImpl(Facebook38146 activity, byte ignored) {
		this.activity = activity;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		callback.invoke(origin, activity.geolocationEnabled, false);
	}
}
