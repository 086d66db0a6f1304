package com.dalvitix.dev24.swahiliaudiobible;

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
}
