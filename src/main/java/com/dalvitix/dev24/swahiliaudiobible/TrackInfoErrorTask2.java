/*
 * Shows track info built from the item alone. It removes dialog 3, resets and refreshes the track
 * info, fills in only the title and description with the other fields blank, then shows dialog 2
 * and logs an event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoErrorTask2 implements Runnable {

	final Audio41432 activity;
	final AudioItem item;

	TrackInfoErrorTask2(Audio41432 audio41432, AudioItem audio) {
		this.activity = audio41432;
		this.item = audio;
	}

	public final void run() {
		activity.removeDialog(3);

		Audio41432.resetTrackInfo(activity);
		Audio41432.refreshTrackInfoDialog(activity);

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		Audio41432.updateTrackInfoViews(activity);

		// The flag is set before showDialog(2), so it is already true when the dialog is shown.
		activity.showingTrackInfo = true;

		activity.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}


}
