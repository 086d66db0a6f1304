/*
 * Shows track info with only the item's title and description when its metadata could not be read.
 * It first closes loading dialog 3, then opens dialog 2.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoErrorRunnable4 implements Runnable {

	final Audio41444 audio;
	final AudioItem item;
	
	TrackInfoErrorRunnable4(Audio41444 audioi, AudioItem itemi) {
		audio = audioi;
		item = itemi;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.updateUI();
		audio.updateLabel();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.setPlayButtonState();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		// The event label marks this failure path, so analytics can tell it apart from successful
		// lookups.
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");

	}
}
