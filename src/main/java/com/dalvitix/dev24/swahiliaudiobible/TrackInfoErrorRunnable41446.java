/*
 * Opens the Audio41446 track info dialog with only the item's title and description after reading
 * its info failed, clearing the pending task state first.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoErrorRunnable41446 implements Runnable {

	final Audio41446 audio;
	final AudioItem item;
	
	TrackInfoErrorRunnable41446(Audio41446 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void run() {
		audio.removeDialog(3);
		Audio41446.resetTrackInfo(audio);
		Audio41446.clearTrackInfoFlags(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio41446.applyTrackInfo(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		// This uses the same analytics label as the other error runnables, so failures are counted
		// together.
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

}
