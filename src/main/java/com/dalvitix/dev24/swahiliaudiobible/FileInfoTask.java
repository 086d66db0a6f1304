package com.dalvitix.dev24.swahiliaudiobible;

import java.util.HashMap;

import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of an audio file with {@link MediaMetadataRetriever}. Executed with the file's
 * path, or with its URL when it is remote.
 * 
 * @see AssetInfoTask
 * @see MediaMetadataListener
 */
final class FileInfoTask extends TrackInfoTask2<String, MediaMetadata> {

	private final MediaMetadataListener listener;

	FileInfoTask(MediaMetadataListener listener) {
		this.listener = listener;
	}

	@Override
	MediaMetadata read(String uri) throws Exception {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				retriever.setDataSource(uri, new HashMap<String, String>());
			} else {
				retriever.setDataSource(uri);
			}
			return AssetInfoTask.tags(retriever);
		} finally {
			retriever.release();
		}
	}

	@Override
	void deliver(MediaMetadata metadata) {
		listener.onTrackInfo(metadata);
	}

}
