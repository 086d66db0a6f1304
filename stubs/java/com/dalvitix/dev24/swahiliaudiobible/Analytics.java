package com.dalvitix.dev24.swahiliaudiobible;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the outside analytics service that this class fronts. No service is named by the
 * app, so this records nothing and reports analytics as off.
 */
public class Analytics {
	/**
	 * Records an event; does nothing here.
	 */
	public static void trackEvent(String category, String action, String label) {
	}

	/**
	 * Records a detail event; does nothing here.
	 */
	public static void trackDetail(String category, String action, String label) {
	}

	/**
	 * Sends what was recorded; does nothing here.
	 */
	public static void flush() {
	}

	/**
	 * Ends a named screen; does nothing here.
	 */
	public static void endScreen(String name) {
	}

	/**
	 * Ends the current session; does nothing here.
	 */
	public static void endSession() {
	}

	/**
	 * Starts analytics for the app; does nothing here.
	 */
	public static void init(Context context) {
	}

	/**
	 * Starts a screen session in the given category; does nothing here.
	 */
	public static void activityStart(Activity activity, String category) {
	}

	/**
	 * Ends the screen session of the activity; does nothing here.
	 */
	public static void activityStop(Activity activity) {
	}

	/**
	 * Records an event whose label may be null or an error text; does nothing here.
	 */
	public static void logEvent(String category, String action, String label) {
	}

	/**
	 * Records a user action; does nothing here.
	 */
	public static void logAction(String category, String action) {
	}

	/**
	 * Whether the user must be shown the analytics notice; never here.
	 */
	public static boolean isNoticeRequired(Context context) {
		return false;
	}

	/**
	 * Whether analytics is on; always off here.
	 */
	public static boolean isEnabled() {
		return false;
	}
}
