/*
 * Receives media metadata for an item and shows it in dialog 2. It removes dialog 3, ends the
 * request, copies title, artist and album (all blank when metadata is null), clears the stream
 * info, applies the text, tears down the task and logs an analytics event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoCallback3 implements MediaMetadataListener
{
	final Audio41441 activity;
	final AudioItem item;
	
	TrackInfoCallback3(Audio41441 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(MediaMetadata metadata)
	{
		activity.removeDialog(3);
		activity.finishTrackInfoRequest();
		activity.trackInfoText = item.getTitle();
		if (metadata != null)
		{
			activity.title = metadata.getTitle();
			activity.artist = metadata.getArtist();
			activity.album = metadata.getAlbum();
		}
		else
		{
			activity.title = "";
			activity.artist = "";
			activity.album = "";
		}
		activity.streamInfo = "";
		activity.trackInfoDescription = item.getDescription();
		activity.applyTrackInfo();
		activity.dialogShowing = true;
		activity.doTeardownMetadataTask();
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
