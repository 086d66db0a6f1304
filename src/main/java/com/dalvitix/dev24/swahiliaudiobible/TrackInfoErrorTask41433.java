/*
 * Opens the Audio41433 track info dialog with only the item's title and description when reading
 * its info failed.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoErrorTask41433 implements Runnable {

	final Audio41433 activity;
	final AudioItem item;

	TrackInfoErrorTask41433(Audio41433 audio41433, AudioItem audio) {
		this.activity = audio41433;
		this.item = audio;
	}

	public final void run() {
		activity.removeDialog(3);

		// The task and item are cleared before the dialog is shown, as in the other error
		// runnables.
		Audio41433.clearTrackInfoTask(activity);
		Audio41433.clearTrackInfoItem(activity);

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		Audio41433.resetTrackInfoScroll(activity);

		activity.showingTrackInfo = true;

		activity.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}


}
