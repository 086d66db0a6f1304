package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

/**
 * Handles the click event on a link in the about screen.
 */
final class LinkClickListener implements View.OnClickListener {
	
	private final About35555 about;
	/**
	 * Fixed at construction, so every click opens the same url.
	 */
	private final String url;
	
	LinkClickListener(About35555 about, String url) {
		this.about = about;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		about.openUrl(url);
	}
	
}
