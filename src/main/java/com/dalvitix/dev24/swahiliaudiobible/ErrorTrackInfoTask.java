package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Shows the track info dialog with only the item's own info when its metadata
 * could not be read due to an AssetFileDescriptor error.
 * 
 * @see MediaMetadataHandler
 * @see StreamInfoHandler
 */
final class ErrorTrackInfoTask implements Runnable {

	private final Audio41422 audio;
	private final AudioItem item;

	ErrorTrackInfoTask(Audio41422 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void run() {

		audio.removeDialog(3);

		Audio41422.resetTrackInfo(audio);
		Audio41422.refreshTrackInfoDialog(audio);

		// Update labels
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		// Update views
		Audio41422.updateTrackInfoViews(audio);
		// DialogCancelListener and DialogClickListener set this back to false.
		audio.showingTrackInfo = true;

		// Show info
		audio.showDialog(2);
		
		// Analytics
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

}
