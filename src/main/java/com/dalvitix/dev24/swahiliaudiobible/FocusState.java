package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Whether {@link AudioService} holds the audio focus.
 */
enum FocusState
{
	NotFocused,
	Focused
}
