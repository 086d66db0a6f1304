package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Receives the result of a {@link UrlInfoTask} on the UI thread.
 */
interface StreamMetadataListener {

	/**
	 * Called once when the task ends: with the stream's stats, with {@link StreamMetadata#empty()}
	 * when the status page held none, or with null when the page could not be read.
	 */
	void onStreamInfo(StreamMetadata metadata);

}
