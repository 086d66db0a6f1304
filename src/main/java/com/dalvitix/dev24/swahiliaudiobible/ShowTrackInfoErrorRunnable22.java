/*
 * Shows a fallback track-info dialog for an Audio41448 item whose details could not be read. It
 * removes dialog 3, resets the stored info, fills title and description from the playlist item
 * with the other fields empty, marks the info as shown and opens dialog 2, logging the case as an
 * AssetFileDescriptor error.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ShowTrackInfoErrorRunnable22 implements
Runnable {

	final Audio41448 activity;
	final AudioItem item;
	
	ShowTrackInfoErrorRunnable22(
	final Audio41448 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio41448.resetTrackInfo(activity);
		Audio41448.refreshTrackInfoDialog(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio41448.updateTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		// Tracker
		Analytics.trackEvent("Audio", "Show Track Info",
		"Error (AssetFileDescriptor)");
	}
}
