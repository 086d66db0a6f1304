/*
 * Shows dialog 2 with only the item's title and description, with artist, album, year and stream
 * fields blank. Its analytics label records it as the error path.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoErrorRunnable41442 implements Runnable {
	
	final Audio41442 audio;
	final AudioItem item;
	
	TrackInfoErrorRunnable41442(Audio41442 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Audio41442.clearTrackInfo(this.audio);
		// Unlike the metadata callbacks, the dialog is prepared before the fields are set; the
		// text refresh follows the field updates.
		Audio41442.prepareTrackInfoDialog(this.audio);
		this.audio.trackInfoTitle = this.item.getTitle();				
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		Audio41442.refreshTrackInfoText(this.audio);				
		this.audio.showingTrackInfo = true;					
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
