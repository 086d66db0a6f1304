package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Shows dialog 2 for an Audio41426 item when its metadata could not be read. Dialog 3 and the
 * pending task and item are cleared, and only the title and description are filled. The scroll
 * offset is reset and an error analytics event is recorded.
 */
final class TrackInfoErrorTask implements Runnable {
	
	final Audio41426 audio;
	final AudioItem item;
	
	TrackInfoErrorTask(Audio41426 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio41426.clearTrackInfoTask(audio);
		Audio41426.clearTrackInfoItem(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio41426.clearTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
