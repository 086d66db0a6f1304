/*
 * Turns stream metadata for an item into track-info text and shows dialog 2. Usable metadata
 * appends the song title to the item title after a blank line and builds a multi-line block of
 * online status, listener counts and bitrate; otherwise only the item title is used. Title, artist
 * and album are blanked in every case, then the text is applied, the metadata task is torn down
 * and an analytics event is logged.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoMetadataCallback3 implements StreamMetadataListener
{
	final Audio41441 activity;
	final AudioItem item;
	
	TrackInfoMetadataCallback3(Audio41441 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamMetadata metadata)
	{
		activity.removeDialog(3);
		activity.finishTrackInfoRequest();
		// Both null and the StreamMetadata.empty() instance count as no data; the reference
		// comparison matches only that exact instance.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String newLineChar = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				activity.trackInfoText = item.getTitle() + newLineChar + newLineChar + metadata.getSongTitle();
			else
				activity.trackInfoText = item.getTitle();
			// A status of 0 reads as offline, and any other value reads as online.
			activity.streamInfo = (metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + newLineChar + activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + newLineChar + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + newLineChar + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + newLineChar + activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
		}
		else
		{
			activity.trackInfoText = item.getTitle();
			activity.streamInfo = "";
		}
		activity.title = "";
		activity.artist = "";
		activity.album = "";
		activity.trackInfoDescription = item.getDescription();
		activity.applyTrackInfo();
		activity.dialogShowing = true;
		activity.doTeardownMetadataTask();
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
