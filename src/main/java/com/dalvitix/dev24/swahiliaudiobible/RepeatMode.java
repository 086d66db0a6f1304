package com.dalvitix.dev24.swahiliaudiobible;

/**
 * What a playlist does at the end of a track and at the end of the list. The names are stored
 * in the preferences ("REPEAT_MODE") and in saved playlists, so they must not change.
 */
public enum RepeatMode
{
	/** Stop after the last track. */
	OFF,
	/** Play the current track again when it ends. */
	ONE_TRACK,
	/** Start again at the first track after the last one. */
	ALL_TRACKS
}
