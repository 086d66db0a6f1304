package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Handles response from a media metadata request, showing the result in the
 * track info dialog. SHOUTcast stream metadata is handled by the
 * {@link StreamInfoHandler}.
 * 
 * @see StreamInfoHandler
 */
final class MediaMetadataHandler implements MediaMetadataListener {

	private final Audio41422 audio;
	private final AudioItem item;

	MediaMetadataHandler(Audio41422 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(MediaMetadata mediaMetadata) {

		// Remove loading dialog
		audio.removeDialog(3);

		// Clears the previous track's info before this response fills the fields.
		Audio41422.resetTrackInfo(audio);

		// Update labels
		audio.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with only title and source set.
		if (mediaMetadata != null) {
			audio.trackInfoArtist = mediaMetadata.getArtist();
			audio.trackInfoAlbum = mediaMetadata.getAlbum();
			audio.trackInfoYear = mediaMetadata.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		// Media metadata has no stream stats, so this stays empty.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		// Update views
		Audio41422.updateTrackInfoViews(audio);
		// DialogCancelListener and DialogClickListener set this back to false.
		audio.showingTrackInfo = true;
		Audio41422.refreshTrackInfoDialog(audio);

		// Show info
		audio.showDialog(2);
		
		// Analytics
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}

}
