package com.dalvitix.dev24.swahiliaudiobible;

/**
 * How ActivityTracker.applyLayout treats a screen's content layout. NONE leaves it as it is.
 */
public enum LayoutMode {
	NONE
}
