package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Shows the track info dialog of Radio62277 with only the item's own info
 * when its metadata could not be read due to an AssetFileDescriptor error.
 * 
 * @see RadioTrackInfoCallback
 * @see RadioUrlInfoCallback
 */
final class AssetErrorRunnable implements Runnable {

	private final Radio62277 radio;
	private final AudioItem item;

	AssetErrorRunnable(Radio62277 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {

		radio.removeDialog(3);

		radio.trackInfoLoadTask = null;
		radio.pendingTrackInfoItem = null;

		// Update labels
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		// A new dialog opens at the top.
		radio.trackInfoScrollY = 0;
		// The dialog's OK and cancel listeners set this back to false.
		radio.showingTrackInfo = true;

		// Show info
		radio.showDialog(2);

		// Analytics
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

}
