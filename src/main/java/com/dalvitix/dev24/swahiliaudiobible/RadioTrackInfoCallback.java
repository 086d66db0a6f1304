package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Handles the response from a media metadata request for Radio62277, showing
 * the result in the track info dialog. SHOUTcast stream status is handled by
 * {@link RadioUrlInfoCallback}.
 * 
 * @see RadioUrlInfoCallback
 */
final class RadioTrackInfoCallback implements MediaMetadataListener {

	private final Radio62277 radio;
	private final AudioItem item;

	RadioTrackInfoCallback(Radio62277 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfo(MediaMetadata mediaMetadata) {

		// Remove loading dialog
		radio.removeDialog(3);

		// The task is done, so the reference is dropped first.
		radio.trackInfoLoadTask = null;

		// Update labels
		radio.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with only title and description set.
		if (mediaMetadata != null) {
			radio.trackInfoArtist = mediaMetadata.getArtist();
			radio.trackInfoAlbum = mediaMetadata.getAlbum();
			radio.trackInfoYear = mediaMetadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Media metadata has no stream stats, so this stays empty.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		// A new dialog opens at the top.
		radio.trackInfoScrollY = 0;
		// The dialog's OK and cancel listeners set this back to false.
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;

		// Show info; the closed dialog's view is gone, so the dialog is made afresh
		radio.removeDialog(2);
		radio.showDialog(2);

		// Analytics
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}

}
