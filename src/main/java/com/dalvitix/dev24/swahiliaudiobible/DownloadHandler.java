package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a file the page links to (one the WebView cannot show) to an app that can open its URL.
 */
final class DownloadHandler implements DownloadListener {
	final Facebook38146 activity;

	DownloadHandler(Facebook38146 activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
	}
}
