/*
 * Receives a media file's tags and shows them in Audio41448's track-info dialog. It removes dialog
 * 3, resets the stored info, takes title and description from the playlist item and artist, album
 * and year from the tags, then marks the info as showing and opens dialog 2.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class MediaMetadataCallback implements MediaMetadataListener {

	final Audio41448 activity;
	final AudioItem item;
	
	MediaMetadataCallback(final Audio41448 activity,
	final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final MediaMetadata track) {
		activity.removeDialog(3);
		Audio41448.resetTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with the tag fields left empty.
		if (track != null) {
			activity.trackInfoArtist = track.getArtist();
			activity.trackInfoAlbum = track.getAlbum();
			activity.trackInfoYear = track.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Media files have no stream block, so that field is always blanked here.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio41448.updateTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		Audio41448.refreshTrackInfoDialog(activity);
		activity.showDialog(2);
		// Tracker
		Analytics.trackEvent("Audio", "Show Track Info",
		"MediaMetadata");
	}
}
