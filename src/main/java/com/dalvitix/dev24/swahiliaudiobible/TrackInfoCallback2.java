/*
 * Handles media metadata for one AudioItem on the Audio41426 activity. It clears the task, fills
 * the track info fields, resets the scroll offset, flags the info as showing and clears the
 * pending item. It then swaps dialog 3 for dialog 2 and records an analytics event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoCallback2 implements MediaMetadataListener {
	
	final Audio41426 audio;
	final AudioItem item;
	
	TrackInfoCallback2(Audio41426 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(MediaMetadata metadata) {
		audio.removeDialog(3);
		Audio41426.clearTrackInfoTask(audio);
		audio.trackInfoTitle = item.getTitle();
		// Null metadata leaves artist, album and year blank, but the dialog is still shown with
		// the item's title and description.
		if (metadata != null) {
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio41426.clearTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		Audio41426.clearTrackInfoItem(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
