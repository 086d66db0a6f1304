package com.dalvitix.dev24.swahiliaudiobible;

/**
 * The order in which a playlist plays its tracks. The names are stored in the preferences
 * ("PLAYLIST_MODE") and in saved playlists, so they must not change.
 */
public enum PlaylistMode
{
	SEQUENTIAL,
	SHUFFLE
}
