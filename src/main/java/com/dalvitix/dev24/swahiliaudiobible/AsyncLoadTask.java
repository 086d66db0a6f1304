package com.dalvitix.dev24.swahiliaudiobible;

/**
 * <p>The audio cache: one entry per URI, with the local path of its file, its state, whether it
 * is cached and its saved playback position. {@link AudioCacheMap} holds the entries and
 * {@link AudioCacheService} hands the calls on to it.</p>
 */
public interface AsyncLoadTask {

	void setListener(CacheListener listener);

	/**
	 * Returns the entry, or an empty one when the URI is unknown.
	 */
	CacheItem getItem(String uri);

	boolean contains(String uri);

	/**
	 * True when the URI's file has been downloaded completely (its flag is set).
	 */
	boolean isCached(String uri);

	CacheState getStatus(String uri);

	/**
	 * Returns the local file path of the entry, or "" when the URI is unknown.
	 */
	String getPath(String uri);

	String getFileName(String uri);

	/**
	 * Returns the path in the cache folder where the URI's file goes.
	 */
	String makePath(String uri);

	/**
	 * Returns the folder that holds the cached files.
	 */
	String getCacheDirectory();

	/*
	 * The setters create the entry when the URI is unknown.
	 */

	void setFlag(String uri, boolean bFlag);

	void setItemInfo(String uri, int size, CacheState status);

	/**
	 * Stores the saved playback position of the entry.
	 */
	void setProgress(String uri, int progress);

	void setStatus(String uri, CacheState status);

	void setPath(String uri, String path);
}
