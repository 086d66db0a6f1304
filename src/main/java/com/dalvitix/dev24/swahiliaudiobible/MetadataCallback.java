/*
 * Handles stream metadata for one AudioItem on the Audio41427 activity. It replaces dialog 3 with
 * dialog 2 after filling the activity's track info fields from the item and metadata. It also
 * records an analytics event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class MetadataCallback implements StreamMetadataListener {
	
	final Audio41427 audio;
	final AudioItem item;
	
	MetadataCallback(Audio41427 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamMetadata metadata) {
		audio.removeDialog(3);
		Audio41427.resetTrackInfo(audio);
		// A null result or the shared empty instance gives only the item title and a blank stream
		// text.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		} else {
			String newline = System.getProperty("line.separator");
			// A non-empty song title goes after a blank line, e.g. "Item" + newline + newline +
			// "Song".
			if (metadata.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + newline + newline + 
						metadata.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			String status;
			// Any non-zero status is shown as online; only zero counts as offline.
			if (metadata.getStatus() != 0) {
				status = audio.getString(R.string.metadata_status_online);
			} else {
				status = audio.getString(R.string.metadata_status_offline);
			}
			// Builds five lines: status, current and unique listeners, peak, maximum and bitrate,
			// each formatted from a string resource.
			audio.trackInfoShoutcast = 
					status + newline + 
					audio.getString(R.string.metadata_current_listeners, 
							metadata.getCurrentListeners(), 
							metadata.getUniqueListeners()) + newline + 
					audio.getString(R.string.metadata_peak_listeners, 
							metadata.getPeakListeners()) + newline + 
					audio.getString(R.string.metadata_max_listeners, 
							metadata.getMaxListeners()) + newline + 
					audio.getString(R.string.metadata_bitrate, 
							metadata.getBitrate());
		}
		// Artist, album and year get no value on this path, so they are blanked.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		// Track info is prepared, flagged as showing and refreshed before dialog 2 is shown.
		Audio41427.prepareTrackInfo(audio);
		audio.showingTrackInfo = true;
		Audio41427.refreshTrackInfo(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
