/*
 * Fills the screen's track-info fields from an item's media metadata and shows dialog 2. The title
 * and description always come from the item. Artist, album and year come from the metadata, or are
 * empty when it is null; the stream status is always empty.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoCallback41442 implements MediaMetadataListener {
	
	final Audio41442 audio;
	final AudioItem item;
	
	TrackInfoCallback41442(Audio41442 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(MediaMetadata metadata) {
		this.audio.removeDialog(3);
		Audio41442.clearTrackInfo(this.audio);
		
		this.audio.trackInfoTitle = this.item.getTitle();
		if (metadata != null) {
			this.audio.trackInfoArtist = metadata.getArtist();
			this.audio.trackInfoAlbum = metadata.getAlbum();
			this.audio.trackInfoYear = metadata.getYear();
		} else {
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum = "";
			this.audio.trackInfoYear = "";
		}
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		Audio41442.refreshTrackInfoText(this.audio);				
		// Set before showDialog; the dismiss listeners clear it again.
		this.audio.showingTrackInfo = true;
		Audio41442.prepareTrackInfoDialog(this.audio);
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");	
	}
}
