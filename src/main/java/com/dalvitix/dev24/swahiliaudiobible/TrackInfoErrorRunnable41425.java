/*
 * Shows the Audio41425 track info dialog with just the item's title and description when reading
 * its info failed.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoErrorRunnable41425 implements Runnable
{
	final Audio41425 activity;
	final AudioItem item;

	TrackInfoErrorRunnable41425 (Audio41425 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.clearTrackInfoTask();
		activity.finishTrackInfoTask();
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.removeTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		// The "Error (AssetFileDescriptor)" label sets this path apart from "MediaMetadata" in
		// analytics.
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
