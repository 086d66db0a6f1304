package com.dalvitix.dev24.swahiliaudiobible;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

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
	 * The Amazon Appstore form ("android?p=...") of the package named in a link such as
	 * "details?id=...", or "" when the link names none.
	 */
	public static String getAmazonAppId(String link) {
		String packageName = getPackageName(link);
		return packageName.length() > 0 ? "android?p=" + packageName : "";
	}

	/**
	 * The Samsung Apps URL of the package named in the link, or null when the link names none.
	 */
	public static String getSamsungAppId(Context context, String link) {
		String packageName = getPackageName(link);
		return packageName.length() > 0 ? "samsungapps://ProductDetail/" + packageName : null;
	}

	/**
	 * The package name in a link such as "details?id=...", or "" when the link holds none.
	 */
	private static String getPackageName(String link) {
		int start = link.indexOf("id=");
		if (start < 0) {
			return "";
		}
		int end = link.indexOf('&', start);
		return end < 0 ? link.substring(start + 3) : link.substring(start + 3, end);
	}

	/**
	 * Opens the primary URL, or the fallback URL when no app handles the primary one; when no app
	 * handles either, says so.
	 */
	public static void openStore(Context context, String primaryUrl, String fallbackUrl) {
		try {
			context.startActivity(viewIntent(context, primaryUrl));
		} catch (ActivityNotFoundException e) {
			try {
				context.startActivity(viewIntent(context, fallbackUrl));
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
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
