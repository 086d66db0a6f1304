package com.dalvitix.dev24.swahiliaudiobible;

/**
 * <p>One entry of an {@link AudioCacheMap}: the local file of a URI, its size, its
 * {@link CacheState}, whether the file is cached, and the saved playback position.</p>
 */
public class CacheItem {

	final String uri;
	String path = "";
	int size;
	CacheState status = CacheState.NONE;
	boolean flag;
	int progress;

	CacheItem(String uri) {
		this.uri = uri;
	}

	/**
	 * Returns a new entry that belongs to no URI; it stands for an unknown entry.
	 */
	public static CacheItem empty() {
		return new CacheItem("");
	}

	/**
	 * True once the file has been downloaded completely; set with setFlag.
	 */
	public boolean isFlagged() {
		return flag;
	}

	public CacheState getState() {
		return status;
	}
}
