package com.dalvitix.dev24.swahiliaudiobible;

/**
 * The state of a playlist manager's work. The managers store the names in their preferences and
 * send them in the STATUS extra, so renaming a constant breaks stored values.
 */
public enum PlaylistStatus
{
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
