/*
 * Builds track-info text from stream metadata for an item and shows dialog 2 on the activity. With
 * usable metadata, the song title follows the item title after a blank line, and
 * trackInfoShoutcast gets lines for online status, current and unique listeners, peak, maximum and
 * bitrate. Otherwise only the item title is used and that field is empty. Year, artist and album
 * are always blanked before the text is refreshed, showingTrackInfo is set and the dialog is
 * prepared.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoMetadataCallbackAlt implements StreamMetadataListener
{
	final Audio41442 activity;
	final AudioItem item;
	
	TrackInfoMetadataCallbackAlt(Audio41442 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamMetadata metadata)
	{
		activity.removeDialog(3);
		Audio41442.clearTrackInfo(activity);
		// Null and the StreamMetadata.empty() instance are both treated as having no data; only
		// that exact instance matches the reference check.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String newLineChar = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + newLineChar + newLineChar + metadata.getSongTitle();
			else
				activity.trackInfoTitle = item.getTitle();
			// A status of 0 is shown as offline, and any other value as online.
			activity.trackInfoShoutcast = (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + newLineChar + activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + newLineChar + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + newLineChar + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + newLineChar + activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoYear = "";
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoDescription = item.getDescription();
		Audio41442.refreshTrackInfoText(activity);
		activity.showingTrackInfo = true;
		Audio41442.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
