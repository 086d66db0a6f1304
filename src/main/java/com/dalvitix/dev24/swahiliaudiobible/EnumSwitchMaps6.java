/*
 * Lookup tables map enum constants to small fixed case numbers by ordinal. Because the ordinals
 * are read at run time, the tables stay correct if the enums are reordered. Each table is sized by
 * its enum's values() length, and any constant that is not assigned keeps 0. Every assignment sits
 * in its own try block, so a constant missing at run time leaves its slot at 0 instead of failing
 * class initialisation.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class EnumSwitchMaps6 {

	/**
	 * Named for PlayOrder but sized and indexed by PlaylistMode: SEQUENTIAL maps to 1 and SHUFFLE
	 * to 2.
	 */
	static final int[] $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlayOrder = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError;
	static final int[] $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState;
	static final int[] $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode;
	static
	{
		try
		{
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		// ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3; all other
		// PlaylistStatus constants map to 0.
		$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		// For example, PlaybackState.Paused reads back 4 whatever its ordinal is, while Preparing,
		// Stopped and Playing give 1, 2 and 3.
		$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState = new int[PlaybackState.values().length];
		try
		{
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex)
		{
		}
		// OFF, ONE_TRACK and ALL_TRACKS give 1, 2 and 3.
		$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex)
		{
		}
	}
}
