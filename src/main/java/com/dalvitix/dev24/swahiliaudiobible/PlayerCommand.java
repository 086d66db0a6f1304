package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Commands that a {@link PlayerControl} may or may not support for the current source.
 */
enum PlayerCommand
{
	SEEK_TO
}
