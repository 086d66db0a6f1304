/*
 * Holds lookup tables that turn an enum constant's ordinal into a small case number, so switch
 * statements can branch on plain ints. Each array is sized from its enum's values() and filled in
 * the static initializer; slots not assigned stay 0. Every assignment sits in its own try block
 * that catches NoSuchFieldError, so a constant missing from the enum at run time leaves only that
 * slot at 0 while the rest of the table still fills.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class EnumSwitchMaps7 {
	
	/**
	 * Indexed by PlaylistMode ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2. Created where it is
	 * declared, unlike the other three tables.
	 */
	static final int[] $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlayOrder =
	new int[PlaylistMode.values().length];
	/**
	 * Indexed by PlaylistStatus ordinal: ERROR_SAVING gives 1, ERROR_LOADING 2 and ERROR_EXPANDING
	 * 3; any other status reads 0.
	 */
	static final int[] $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$ErrorType;
	/**
	 * Indexed by PlaybackState ordinal: Preparing 1, Stopped 2, Playing 3, Paused 4.
	 */
	static final int[] $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState;
	/**
	 * Indexed by RepeatMode ordinal: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
	 */
	static final int[] $SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode;
	
	static {
		try {
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlayOrder[PlaylistMode
		    .SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {
			//do nothing
		}
		try {
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlayOrder[PlaylistMode
		    .SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {
			//do nothing
		}
		// Each remaining table is created right before its own try blocks, since its slots can
		// only be written once the array exists.
		$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$ErrorType = new int[PlaylistStatus
	    .values().length];
		try {
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$ErrorType[PlaylistStatus
		    .ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {
			//do nothing
		}
		try {
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$ErrorType[PlaylistStatus
		    .ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {
			//do nothing
		}
		try {
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$ErrorType[PlaylistStatus
		    .ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {
			//do nothing
		}
		$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState = new int[PlaybackState
	    .values().length];
		try {
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState
		    .Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {
			//do nothing
		}
		try {
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState
		    .Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {
			//do nothing
		}
		try {
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState
		    .Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {
			//do nothing
		}
		try {
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$PlaybackState[PlaybackState
		    .Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex) {
			//do nothing
		}
		$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode = new int[RepeatMode
	    .values().length];
		try {
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode
		    .OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {
			//do nothing
		}
		try {
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode
		    .ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {
			//do nothing
		}
		try {
			$SwitchMap$com$dalvitix$dev24$swahiliaudiobible$RepeatMode[RepeatMode
		    .ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {
			//do nothing
		}
	}
}
