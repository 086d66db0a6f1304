package com.dalvitix.dev24.swahiliaudiobible;

import android.media.MediaPlayer;

/**
 * The commands that the prepared player of {@link AudioService} accepts for its current source:
 * a live stream cannot seek.
 */
final class PlayerControl
{
	private final MediaPlayer player;
	private final boolean seekable;

	PlayerControl(MediaPlayer player, boolean seekable)
	{
		this.player = player;
		this.seekable = seekable;
	}

	/**
	 * @return true if the current source accepts the command
	 */
	boolean supports(PlayerCommand command)
	{
		return (command == PlayerCommand.SEEK_TO) && seekable;
	}

	/**
	 * Moves playback to the given position, in milliseconds.
	 */
	void seekTo(int position)
	{
		player.seekTo(position);
	}
}
