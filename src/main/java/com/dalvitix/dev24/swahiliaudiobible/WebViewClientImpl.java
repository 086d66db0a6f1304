package com.dalvitix.dev24.swahiliaudiobible;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps Facebook38146's loading flag and refresh spinner in step with the page: on while a page
 * loads, off when it has finished.
 */
final class WebViewClientImpl extends WebViewClient {
	final Facebook38146 activity;

	/**
	 * The byte value is never read.
	 */
	WebViewClientImpl(Facebook38146 activity, byte ignored) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.loading = true;
		activity.showRefreshProgress();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.loading = false;
		activity.hideRefreshProgress();
	}
}
