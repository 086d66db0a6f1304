/*
 * Receives stream metadata for an item, fills the screen's track-info fields and shows dialog 2.
 * It first removes dialog 3 and clears the old info. The song title and a multi-line status block
 * are added only when real metadata arrived; artist, album and year are always blank here.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class StreamInfoCallback41443 implements StreamMetadataListener {
	
	final Audio41443 audio;
	final AudioItem item;
	
	StreamInfoCallback41443(Audio41443 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamMetadata metadata) {
		this.audio.removeDialog(3);
		Audio41443.clearTrackInfo(this.audio);
		
		// Null and the empty marker both fall back to the item's title and an empty status block.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String eol = System.getProperty("line.separator");
			// With a song title "X", the title becomes the item title, a blank line, then X.
			if (metadata.getSongTitle().length() > 0)
				this.audio.trackInfoTitle =	this.item.getTitle() + eol + eol + metadata.getSongTitle();
			else
				this.audio.trackInfoTitle =	this.item.getTitle();
			// The first line reads online when getStatus is nonzero; each later line comes from a
			// formatted string resource.
			this.audio.trackInfoShoutcast = 
				(metadata.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : 
											 this.audio.getString(R.string.metadata_status_offline))
					+ eol + this.audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ eol + this.audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ eol + this.audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ eol + this.audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			this.audio.trackInfoTitle = this.item.getTitle();
			this.audio.trackInfoShoutcast = "";
		}
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		Audio41443.refreshTrackInfoText(this.audio);				
		// Set before the dialog is shown, so the flag is true while it is up.
		this.audio.showingTrackInfo = true;
		Audio41443.prepareTrackInfoDialog(this.audio);
		this.audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");				
	}
}
