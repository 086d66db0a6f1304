package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Receives the result of a {@link FileInfoTask} or an {@link AssetInfoTask} on the UI thread.
 */
interface MediaMetadataListener {

	/**
	 * Called once when the task ends: with the tags read, or with null when they could not be
	 * read.
	 */
	void onTrackInfo(MediaMetadata metadata);

}
