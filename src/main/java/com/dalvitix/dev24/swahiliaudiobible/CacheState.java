package com.dalvitix.dev24.swahiliaudiobible;

/**
 * <p>The state of one entry of the audio cache. AudioCacheService broadcasts it by its name.</p>
 */
public enum CacheState {
	/** No state: an unknown entry, or any entry once the service is destroyed. */
	NONE,
	/** Idle; nothing is being downloaded. */
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
