package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Handles response from an SHOUTcast stream metadata request for
 * {@link Audio41423}, showing the result in the track info dialog.
 * 
 * @see StreamInfoHandler
 */
final class StreamInfoHandlerSecondary implements StreamMetadataListener {

	private final Audio41423 audio;
	private final AudioItem item;

	StreamInfoHandlerSecondary(Audio41423 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onStreamInfo(StreamMetadata sm) {

		// Remove loading dialog
		audio.removeDialog(3);

		// Clears the previous track's info first, so no value from an earlier request survives
		// this response.
		audio.clearTrackInfoState();

		// Use the stream info, if any was received
		if (sm != null && sm != StreamMetadata.empty()) {

			// Add song title and server stats
			String lineSeparator = System.getProperty("line.separator");
			// An empty song title leaves just the item title; otherwise the song title follows
			// after a blank line.
			if (sm.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + sm.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// Any nonzero stream status counts as online.
			if (sm.getStatus() != 0) {
				audio.trackInfoShoutcast = audio
						.getString(R.string.metadata_status_online);
			} else {
				audio.trackInfoShoutcast = audio
						.getString(R.string.metadata_status_offline);
			}
			// The stats follow the status line, one per line, in this fixed order.
			audio.trackInfoShoutcast += lineSeparator
					+ audio.getString(R.string.metadata_current_listeners,
							sm.getCurrentListeners(), sm.getUniqueListeners()) + lineSeparator
					+ audio.getString(R.string.metadata_peak_listeners,
							sm.getPeakListeners()) + lineSeparator
					+ audio.getString(R.string.metadata_max_listeners,
							sm.getMaxListeners()) + lineSeparator
					+ audio.getString(R.string.metadata_bitrate, sm.getBitrate());
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Stream metadata carries no artist, album or year, so these stay empty on both branches.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();

		// Update views
		audio.applyTrackInfoFields();
		// Must be set back to false when the dialog closes.
		audio.showingTrackInfo = true;
		audio.updateTrackInfoVisibility();

		// Show info
		audio.showDialog(2);
		
		// Analytics
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

}
