/*
 * Takes stream metadata for an item and shows it in Audio41439's dialog 2. With no metadata, the
 * title is the item's title alone. Otherwise a non-empty song title is added after a blank line,
 * and the stream details become a multi-line summary of status, listener counts and bitrate built
 * from string resources. Artist, album and year are always blanked, and the description comes from
 * the item.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoMetadataCallback implements StreamMetadataListener {
	final Audio41439 audio;
	final AudioItem item;
	
	TrackInfoMetadataCallback(Audio41439 audio41438, AudioItem audioItem) {
		 audio = audio41438;
	        item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamMetadata streamMetadata) {
        String str1 = "";

        audio.removeDialog(3);
        Audio41439.clearTrackInfoTask(audio);
		// Null, or the object returned by StreamMetadata.empty() compared by reference, counts as
		// no metadata.
		if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {

			audio.trackInfoTitle = item.getTitle();

			audio.trackInfoShoutcast = str1;

		}
		else {

			// The platform line separator, "\n" on Android, is used for both the title and the
			// summary.
			String str3 = System.getProperty("line.separator");



			if (streamMetadata.getSongTitle().length() > 0) {

				// With title "Station" and song "Track", the result is "Station", an empty line,
				// then "Track".
				audio.trackInfoTitle =
						item.getTitle() + str3 + str3 + streamMetadata.getSongTitle();

			}
			else {

                audio.trackInfoTitle = item.getTitle();

            }



			StringBuilder stringBuilder = new StringBuilder();

			// Any nonzero status shows the online string; 0 shows the offline string.
			String str = streamMetadata.getStatus() != 0

					? audio.getString(R.string.metadata_status_online)

					: audio.getString(R.string.metadata_status_offline);

			stringBuilder.append(str);

			stringBuilder.append(str3);

			// The current and unique listener counts fill a single format string.
			stringBuilder.append(audio.getString(R.string.metadata_current_listeners,

					Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())));

			stringBuilder.append(str3);

			stringBuilder.append(audio.getString(R.string.metadata_peak_listeners,

					Integer.valueOf(streamMetadata.getPeakListeners())));

			stringBuilder.append(str3);

			stringBuilder.append(audio.getString(R.string.metadata_max_listeners,

					Integer.valueOf(streamMetadata.getMaxListeners())));

			stringBuilder.append(str3);

			stringBuilder.append(audio.getString(R.string.metadata_bitrate,

					Integer.valueOf(streamMetadata.getBitrate())));

			audio.trackInfoShoutcast = stringBuilder.toString();

		}

		audio.trackInfoArtist = str1;
        audio.trackInfoAlbum = str1;
        audio.trackInfoYear = str1;



		String str2 = item.getDescription();

		audio.trackInfoDescription = str2;

		Audio41439.updateTrackInfoText(audio);

		audio.showingTrackInfo = true;

		// Runs after every field is set and before dialog 2 is shown.
		Audio41439.finishTrackInfoRequest(audio);

		audio.showDialog(2);

		String str3 = "Audio";

		String str4 = "Show Track Info";

		String str5 = "7.html";

		Analytics.trackEvent(str3, str4, str5);

	}


}
