/*
 * Takes stream metadata for an item and shows it in dialog 2 of Audio41432. The title gains the
 * stream's song title when one is present, and a status block lists online state, listener counts
 * and bitrate. When metadata is missing, only the title is shown. The remaining fields are
 * blanked, and the description comes from the item.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoListener implements StreamMetadataListener {

	final Audio41432 activity;
	final AudioItem item;

	TrackInfoListener(Audio41432 audio41432, AudioItem audio) {
		this.activity = audio41432;
		this.item = audio;
	}

	public final void onStreamInfo(StreamMetadata info) {

		activity.removeDialog(3);

		Audio41432.resetTrackInfo(activity);

		// The comparison with empty() uses ==, so it matches that object by reference, not by
		// content.
		if (null == info || info == StreamMetadata.empty()) 
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		} else 
		{
			String cr = System.getProperty("line.separator");

			// Example: item title "A" and song title "B" give "A", two line separators, then "B";
			// getSongTitle() must not return null.
			if (info.getSongTitle().length() > 0) 
			{
				StringBuilder sb = new StringBuilder();

				sb.append(item.getTitle());
				sb.append(cr);
				sb.append(cr);
				sb.append(info.getSongTitle());

				activity.trackInfoTitle = sb.toString();

			} else 
			{
				activity.trackInfoTitle = item.getTitle();
			}

			StringBuilder sb = new StringBuilder();

			int status = info.getStatus();

			// Any nonzero status counts as online.
			if (status != 0) 
			{
				sb.append(activity.getString(R.string.metadata_status_online));
			}
			else 
			{
				sb.append(activity.getString(R.string.metadata_status_offline));
			}

			sb.append(cr);
			sb.append(activity.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())));
			sb.append(cr);
			sb.append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())));
			sb.append(cr);
			sb.append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())));
			sb.append(cr);
			sb.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())));

			activity.trackInfoShoutcast = sb.toString();			
		}

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();

		Audio41432.updateTrackInfoViews(activity);

		activity.showingTrackInfo = true;
		Audio41432.refreshTrackInfoDialog(activity);
		activity.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "7.html");		
	}
}
