package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Set-up that runs before the About dialog decides whether to show the analytics notice. Its
 * purpose is not known (nothing in the app says), so it is a no-op stand-in.
 */
public final class AppSetup {

	private AppSetup() {
	}

	/**
	 * Does nothing here.
	 */
	public static void init() {
	}
}
