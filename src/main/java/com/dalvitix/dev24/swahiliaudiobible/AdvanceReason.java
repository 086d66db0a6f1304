package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Why a playlist moves to another track: the user asked for it, or the current track ended.
 */
public enum AdvanceReason
{
	MANUAL,
	COMPLETED
}
