package com.dalvitix.dev24.swahiliaudiobible;

/**
 * The state of the {@link AudioService} player. The names travel as strings in the STATE extra
 * of the STATE_CHANGED broadcast and in the saved "playerState" preference, so they must not change.
 */
public enum PlaybackState
{
	Preparing,
	Playing,
	Paused,
	Stopped
}
