/*
 * Shows the track-info dialog with only the item's title and description on the error path. It
 * removes dialog 3, ends the request and tears down the metadata task, blanks the metadata fields,
 * then shows dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ShowTrackInfoErrorRunnable2 implements Runnable
{
	final Audio41441 activity;
	final AudioItem item;
	
	ShowTrackInfoErrorRunnable2(Audio41441 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.finishTrackInfoRequest();
		activity.doTeardownMetadataTask();
		activity.trackInfoText = item.getTitle();
		activity.title = "";
		activity.artist = "";
		activity.album = "";
		activity.streamInfo = "";
		activity.trackInfoDescription = item.getDescription();
		activity.applyTrackInfo();
		activity.dialogShowing = true;
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
