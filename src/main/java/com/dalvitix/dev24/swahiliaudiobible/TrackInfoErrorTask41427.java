package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Shows dialog 2 for an Audio41427 item when its metadata could not be read. The track info is
 * reset and refreshed first, then filled with only the title and description before preparing. An
 * error analytics event is recorded.
 */
final class TrackInfoErrorTask41427 implements Runnable {
	
	final Audio41427 audio;
	final AudioItem item;
	
	TrackInfoErrorTask41427(Audio41427 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio41427.resetTrackInfo(audio);
		Audio41427.refreshTrackInfo(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio41427.prepareTrackInfo(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
