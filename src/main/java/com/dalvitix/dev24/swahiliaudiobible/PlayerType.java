package com.dalvitix.dev24.swahiliaudiobible;

/**
 * How the player gets remote tracks: streamed while playing, or downloaded first.
 */
public enum PlayerType
{
	STREAM,
	DOWNLOAD
}
