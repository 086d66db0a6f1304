package com.dalvitix.dev24.swahiliaudiobible;

/**
 * The attribute sets that custom views read from XML.
 */
final class StyleableAttributes {

	/** SlidingPanel's attributes; index 0 is the animation duration in milliseconds. */
	static final int[] SlidingPanel = R.styleable.SlidingPanel;

	private StyleableAttributes() {
	}
}
