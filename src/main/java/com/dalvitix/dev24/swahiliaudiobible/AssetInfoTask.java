package com.dalvitix.dev24.swahiliaudiobible;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a bundled audio asset with {@link MediaMetadataRetriever}. Executed with the
 * asset's opened file descriptor, which it closes.
 * 
 * @see FileInfoTask
 * @see MediaMetadataListener
 */
final class AssetInfoTask extends TrackInfoTask2<AssetFileDescriptor, MediaMetadata> {

	private final MediaMetadataListener listener;

	AssetInfoTask(MediaMetadataListener listener) {
		this.listener = listener;
	}

	@Override
	MediaMetadata read(AssetFileDescriptor afd) throws Exception {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			return tags(retriever);
		} finally {
			retriever.release();
			afd.close();
		}
	}

	/**
	 * The title, artist, album and year of the retriever's source; a missing tag is "".
	 */
	static MediaMetadata tags(MediaMetadataRetriever retriever) {
		return new MediaMetadata(tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE),
				tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
				tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM),
				tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR));
	}

	private static String tag(MediaMetadataRetriever retriever, int key) {
		String value = retriever.extractMetadata(key);
		return value != null ? value : "";
	}

	@Override
	void deliver(MediaMetadata metadata) {
		listener.onTrackInfo(metadata);
	}

}
