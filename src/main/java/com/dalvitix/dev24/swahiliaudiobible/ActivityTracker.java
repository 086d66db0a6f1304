package com.dalvitix.dev24.swahiliaudiobible;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Told about each lifecycle step of every screen. What it served is not known (no library or
 * comment says), so each step is a no-op stand-in.
 */
public final class ActivityTracker {

	private ActivityTracker() {
	}

	/**
	 * At the end of onCreate; does nothing here.
	 */
	public static void onCreate(Activity activity) {
	}

	/**
	 * After super.onStart; does nothing here.
	 */
	public static void onStart(Activity activity) {
	}

	/**
	 * When a screen restarts; does nothing here.
	 */
	public static void onRestart() {
	}

	/**
	 * In onResume; does nothing here.
	 */
	public static void onResume(Activity activity) {
	}

	/**
	 * In onPause; does nothing here.
	 */
	public static void onPause(Activity activity) {
	}

	/**
	 * In onStop; does nothing here.
	 */
	public static void onStop(Activity activity) {
	}

	/**
	 * In onDestroy; does nothing here.
	 */
	public static void onDestroy(Activity activity) {
	}

	/**
	 * Before super.onBackPressed, since super may finish the activity; does nothing here.
	 */
	public static void onBackPressed(Activity activity) {
	}

	/**
	 * Arranges the screen's content layout for the mode; with NONE (the only mode) it stays as it is.
	 */
	public static void applyLayout(Activity activity, LinearLayout contentLayout, LayoutMode mode) {
	}
}
