/*
 * Shows media metadata for an item in dialog 2. The title and description come from the item, and
 * artist, album and year come from the metadata, blanked when it is null. The stream text is
 * always empty.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackMetadataListener implements MediaMetadataListener {

	final Audio41432 activity;
	final AudioItem item;

	TrackMetadataListener(Audio41432 audio41432, AudioItem audio) {
		this.activity = audio41432;
		this.item = audio;
	}

	public final void onTrackInfo(MediaMetadata metadata) {

		activity.removeDialog(3);

		Audio41432.resetTrackInfo(activity);

		activity.trackInfoTitle = item.getTitle();

		if (null != metadata) 
		{

			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();

		} else 
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		Audio41432.updateTrackInfoViews(activity);

		// The flag is set and the dialog refreshed only after the views hold the new values.
		activity.showingTrackInfo = true;
		Audio41432.refreshTrackInfoDialog(activity);
		activity.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}

}
