/*
 * Handles stream metadata for one item. It closes dialog 3, releases the task, fills the
 * activity's track-info fields and opens dialog 2. With metadata, the song title is added under
 * the item title, and a text block is built with status, listener counts and bitrate. Without
 * metadata, only the item title is used and the block is empty. Artist, album and year are blanked
 * in both cases.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoCallback41425 implements StreamMetadataListener
{
	final Audio41425 activity;
	final AudioItem item;

	TrackInfoCallback41425 (Audio41425 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamMetadata metadata)
	{
		activity.removeDialog(3);
		activity.clearTrackInfoTask();
		// A null result and the shared empty instance, compared by identity, both count as no
		// metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String delim = System.getProperty("line.separator");
			
			// For example, item "Psalms" and song "Psalm 23" give Psalms, a blank line, then Psalm
			// 23.
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + delim + delim + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}

			final StringBuilder builder = new StringBuilder();
			final int status = metadata.getStatus();
			if (status != 0) {
				builder.append(activity.getString(R.string.metadata_status_online));
			} else {
				builder.append(activity.getString(R.string.metadata_status_offline));
			}
			builder.append(delim);
			builder.append(activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
			builder.append(delim);
			builder.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
			builder.append(delim);
			builder.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
			builder.append(delim);
			builder.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			activity.trackInfoShoutcast = builder.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.removeTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.finishTrackInfoTask();
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
