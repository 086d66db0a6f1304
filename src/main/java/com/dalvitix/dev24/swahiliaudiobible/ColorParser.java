package com.dalvitix.dev24.swahiliaudiobible;

import android.graphics.Color;

/**
 * Turns a colour string such as "#bebebe" into a colour int.
 */
public final class ColorParser {

	private ColorParser() {
	}

	/**
	 * Parses the colour; throws IllegalArgumentException for a string it cannot read, which the
	 * callers catch to keep the layout's colour.
	 */
	public static int parse(String color) {
		return Color.parseColor(color);
	}
}
