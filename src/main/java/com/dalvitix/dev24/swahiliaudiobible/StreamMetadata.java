package com.dalvitix.dev24.swahiliaudiobible;

/**
 * The stats of a SHOUTcast stream, as its server's status page {@code 7.html} gives them:
 * current listeners, stream status, peak listeners, max listeners, unique listeners, bitrate and
 * song title, in that order.
 * 
 * @see UrlInfoTask
 * @see StreamMetadataListener
 */
final class StreamMetadata {

	/** The shared instance for "no stats"; listeners compare by reference against it. */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * The shared instance for a status page that gave no stats.
	 */
	static StreamMetadata empty() {
		return EMPTY;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	/**
	 * The stream status; nonzero means a source is connected.
	 */
	int getStatus() {
		return status;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	/**
	 * The current song title; never null, empty when the server sends none.
	 */
	String getSongTitle() {
		return songTitle;
	}

}
