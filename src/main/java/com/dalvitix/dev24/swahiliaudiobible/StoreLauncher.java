package com.dalvitix.dev24.swahiliaudiobible;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Opens store links and tells which store the device uses.
 */
public class StoreLauncher {
	/**
	 * Whether the device is an Amazon device, whose store is the Amazon Appstore.
	 */
	public static boolean isAmazonDevice() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * Whether the device is a Samsung device, whose store is Samsung Apps.
	 */
	public static boolean isSamsungDevice() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * The package name in a link such as "details?id=...", or "" when the link holds none.
	 */
	public static String getAmazonAppId(String link) {
		int start = link.indexOf("id=");
		if (start < 0) {
			return "";
		}
		int end = link.indexOf('&', start);
		return end < 0 ? link.substring(start + 3) : link.substring(start + 3, end);
	}

	/**
	 * The Samsung Apps URL of the package named in the link, or null when the link names none.
	 */
	public static String getSamsungAppId(Context context, String link) {
		String appId = getAmazonAppId(link);
		return appId.length() > 0 ? "samsungapps://ProductDetail/" + appId : null;
	}

	/**
	 * Opens the primary URL, or the fallback URL when no app handles the primary one.
	 */
	public static void openStore(Context context, String primaryUrl, String fallbackUrl) {
		try {
			context.startActivity(viewIntent(context, primaryUrl));
		} catch (ActivityNotFoundException e) {
			context.startActivity(viewIntent(context, fallbackUrl));
		}
	}

	private static Intent viewIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
