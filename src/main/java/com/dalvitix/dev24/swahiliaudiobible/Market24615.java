/*
 * Opens the app store listing named by a string resource, choosing the store by device type, and
 * records the choice in Analytics. Every branch ends the Market screen and the analytics session,
 * including the branches that open nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.Context;
import android.widget.Toast;

public class Market24615 {
	public void runIntent(Context context) {
		String link = context.getApplicationContext().getResources().getString(R.string.Market24615_sublink);
		if (StoreLauncher.isAmazonDevice()) {
			String appId = StoreLauncher.getAmazonAppId(link);
			// An empty app id shows a toast and opens no store.
			if (appId.length() > 0) {
				String url1 = "amzn://apps/" + appId;
				String url2 = "http://www.amazon.com/gp/mas/dl/" + appId;
				StoreLauncher.openStore(context, url1, url2);
				Analytics.trackEvent("Market", url1, null);
				Analytics.trackDetail("Market", "Amazon", null);
				Analytics.flush();
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if (StoreLauncher.isSamsungDevice()) {
			String appUrl = StoreLauncher.getSamsungAppId(context, link);
			// A null or empty URL opens nothing, and no message is shown.
			if (appUrl != null && !appUrl.equals("")) {
				StoreLauncher.openStore(context, appUrl, appUrl);
				Analytics.trackEvent("Market", appUrl, null);
				Analytics.trackDetail("Market", "Samsung Apps", null);
				Analytics.flush();
			}
		} else {
			String url1 = "market://" + link;
			String url2 = link.startsWith("details?") || link.startsWith("developer?") ? "http://play.google.com/store/apps/" + link : "http://play.google.com/store/" + link;
			StoreLauncher.openStore(context, url1, url2);
			Analytics.trackEvent("Market", url1, null);
			Analytics.trackDetail("Market", "Google Play", null);
			Analytics.flush();
		}
		Analytics.endScreen("Market");
		Analytics.endSession();
	}
}
