/*
 * Fills the activity's track-info fields from stream server statistics and opens the info dialog.
 * It closes loading dialog 3, builds the title and a multi-line status block from the metadata,
 * blanks artist, album and year, then shows dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoReadyCallback implements StreamMetadataListener {

	final Audio41444 audio;
	final AudioItem item;
	
	TrackInfoReadyCallback(Audio41444 audioi, AudioItem itemi) {
		this.audio = audioi;
		this.item = itemi;
	}

	@Override
	public final void onStreamInfo(StreamMetadata info) {
		audio.removeDialog(3);
		audio.updateUI();
		// A null result, or the shared StreamMetadata.empty() instance, which is matched by
		// reference, leaves only the item title and a blank status block.
		if((info != null) && (info != StreamMetadata.empty())) {
			String re = System.getProperty("line.separator");
			// A non-empty song title is placed below the item title after a blank line.
			if(info.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + re + re + info.getSongTitle();
			}
			else {
				audio.trackInfoTitle = item.getTitle();
			}
			int streamStatus = info.getStatus();
			int listeners = info.getCurrentListeners();
			int users = info.getPeakListeners();
			int maxUsers = info.getMaxListeners();
			int listenersAll = info.getUniqueListeners();
			int bitrate = info.getBitrate();
			String status;
			// Any nonzero status counts as online.
			if(streamStatus != 0) {
				status = audio.getString(R.string.metadata_status_online);
			}
			else {
				status = audio.getString(R.string.metadata_status_offline);
			}
			String currentListeners = audio.getString(R.string.metadata_current_listeners, listeners, listenersAll);
			String peakListeners = audio.getString(R.string.metadata_peak_listeners, users);
			String maxListeners = audio.getString(R.string.metadata_max_listeners, maxUsers);
			String sbitrate = audio.getString(R.string.metadata_bitrate, bitrate);
			// Example: online, 12 current listeners of 40 unique, peak 30, max 100 and bitrate 128
			// give five lines. Each line is formatted by its string resource, and the lines are
			// joined with the platform line separator.
			audio.trackInfoShoutcast = status + re + currentListeners + re + peakListeners + re + maxListeners + re + sbitrate;
		}
		else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		audio.setPlayButtonState();
		audio.showingTrackInfo = true;
		audio.updateLabel();
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
