package com.dalvitix.dev24.swahiliaudiobible;

/**
 * The state of a {@link PlaylistStore} load or save and of a {@link PlaylistExpander} run.
 */
public enum TaskState
{
	/** Created, not started yet. */
	PENDING,
	/** Working. */
	RUNNING,
	/** Done without error. */
	FINISHED,
	/** Stopped by an error. */
	FAILED,
	/** Stopped on request; a later result is dropped. */
	CANCELLED
}
