/*
 * Receives file metadata for one audio item, closes loading dialog 3, fills the activity's
 * track-info fields, opens info dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class MetadataCallback2 implements MediaMetadataListener {

	final Audio41444 audio;
	final AudioItem item;
	
	MetadataCallback2(Audio41444 audioi, AudioItem itemi) {
		audio = audioi;
		item = itemi;
	}

	@Override
	public final void onTrackInfo(MediaMetadata metadata) {
		audio.removeDialog(3);
		audio.updateUI();
		
		audio.trackInfoTitle = item.getTitle();
		// Null metadata still opens the dialog, with blank artist, album and year; the stream
		// status text is cleared on both paths.
		if(metadata != null) {
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
		}
		else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.setPlayButtonState();
		audio.showingTrackInfo = true;
		audio.updateLabel();
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
