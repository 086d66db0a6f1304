package com.dalvitix.dev24.swahiliaudiobible;

/**
 * How a playlist gets its tracks. AUTOMATIC: tracks come from the screen's resources, and
 * entries that name a remote playlist are expanded by the playlist manager.
 */
public enum PlaylistLoadMode
{
	AUTOMATIC
}
