/*
 * Shows a fallback track-info dialog for an Audio41447 item. It removes dialog 3, resets and
 * refreshes the track-info state, keeps only the item's title and description, blanks the other
 * fields, then opens dialog 2 and logs an AssetFileDescriptor error event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ShowTrackInfoErrorRunnable3 implements Runnable {
	
	final Audio41447 activity;
	final AudioItem item;
	
	ShowTrackInfoErrorRunnable3(final Audio41447 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio41447.resetTrackInfo(activity);
		Audio41447.refreshTrackInfoDialog(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio41447.updateTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		// Tracker
		Analytics.trackEvent("Audio", "Show Track Info",
		"Error (AssetFileDescriptor)");
	}
}
