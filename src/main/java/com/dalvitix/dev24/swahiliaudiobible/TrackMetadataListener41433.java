/*
 * Copies an item's title and description and, when present, its metadata's artist, album and year
 * into the activity's track-info fields, then removes dialog 3 and shows dialog 2.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackMetadataListener41433 implements MediaMetadataListener {

	final Audio41433 activity;
	final AudioItem item;

	TrackMetadataListener41433(Audio41433 audio41433, AudioItem audio) {
		this.activity = audio41433;
		this.item = audio;
	}

	public final void onTrackInfo(MediaMetadata metadata) {

		activity.removeDialog(3);

		Audio41433.clearTrackInfoTask(activity);

		activity.trackInfoTitle = item.getTitle();

		// Null metadata blanks the three fields rather than leaving an earlier track's values in
		// them.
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

		Audio41433.resetTrackInfoScroll(activity);

		activity.showingTrackInfo = true;
		Audio41433.clearTrackInfoItem(activity);
		activity.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}

}
