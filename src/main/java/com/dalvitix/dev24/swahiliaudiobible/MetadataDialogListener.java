/*
 * Fills the Audio41445 track-info fields from media metadata for one item, and shows dialog 2
 * after removing dialog 3.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class MetadataDialogListener implements MediaMetadataListener {
	
	final Audio41445 audio;
	final AudioItem item;
	
	MetadataDialogListener(Audio41445 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(MediaMetadata trackInfo) {
		audio.removeDialog(3);
		Audio41445.resetTrackInfo(audio);
		audio.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with artist, album and year blank; the title and
		// description always come from the item.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio41445.applyTrackInfo(audio);
		audio.showingTrackInfo = true;
		Audio41445.clearTrackInfoFlags(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
