/*
 * Handles media metadata for one item. It closes dialog 3, releases the task, fills the track-info
 * fields and opens dialog 2. Title and description come from the item. Artist, album and year come
 * from the metadata, or are left blank when it is null. The stream block is always empty.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackMetadataCallback implements MediaMetadataListener
{
	final Audio41425 activity;
	final AudioItem item;

	TrackMetadataCallback (Audio41425 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(MediaMetadata metadata)
	{
		activity.removeDialog(3);
		activity.clearTrackInfoTask();
		activity.trackInfoTitle = item.getTitle();
		if (metadata != null) {
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.removeTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.finishTrackInfoTask();
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
