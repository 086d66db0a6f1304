package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Handles the response from a SHOUTcast stream status request for Radio62277,
 * showing the result in the track info dialog. Media metadata results are
 * handled by {@link RadioTrackInfoCallback}.
 * 
 * @see RadioTrackInfoCallback
 * @see AssetErrorRunnable
 */
final class RadioUrlInfoCallback implements StreamMetadataListener {

	private final Radio62277 radio;
	private final AudioItem item;

	RadioUrlInfoCallback(Radio62277 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onStreamInfo(StreamMetadata sm) {

		// Remove loading dialog
		radio.removeDialog(3);

		// The task is done, so the reference is dropped first.
		radio.trackInfoLoadTask = null;

		// Use the stream info, if any was received
		if (sm != null && sm != StreamMetadata.empty()) {

			// Add song title and server stats
			String lineSeparator = System.getProperty("line.separator");
			// An empty song title leaves just the item title; otherwise the song title follows
			// after a blank line.
			if (sm.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + sm.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Any nonzero stream status counts as online.
			if (sm.getStatus() != 0) {
				radio.trackInfoShoutcast = radio
						.getString(R.string.metadata_status_online);
			} else {
				radio.trackInfoShoutcast = radio
						.getString(R.string.metadata_status_offline);
			}
			// The stats follow the status line, one per line, in this fixed order.
			radio.trackInfoShoutcast += lineSeparator
					+ radio.getString(R.string.metadata_current_listeners,
							sm.getCurrentListeners(), sm.getUniqueListeners()) + lineSeparator
					+ radio.getString(R.string.metadata_peak_listeners,
							sm.getPeakListeners()) + lineSeparator
					+ radio.getString(R.string.metadata_max_listeners,
							sm.getMaxListeners()) + lineSeparator
					+ radio.getString(R.string.metadata_bitrate, sm.getBitrate());
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Stream metadata carries no artist, album or year.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();

		// A new dialog opens at the top.
		radio.trackInfoScrollY = 0;
		// The dialog's OK and cancel listeners set this back to false.
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;

		// Show info; the closed dialog's view is gone, so the dialog is made afresh
		radio.removeDialog(2);
		radio.showDialog(2);

		// Analytics
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}

}
