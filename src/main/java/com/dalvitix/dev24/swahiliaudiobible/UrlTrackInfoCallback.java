/*
 * Turns the stats read from a stream's status page into Audio41447's track-info fields and shows
 * them in dialog 2 after removing dialog 3. Null or the shared empty metadata gives just the item
 * title and no stats; otherwise the song title is added under the item title and the stats become
 * a five-line text.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class UrlTrackInfoCallback implements
StreamMetadataListener {
	
	final Audio41447 activity;
	final AudioItem item;
	
	UrlTrackInfoCallback(final Audio41447 activity,
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(final StreamMetadata track) {
		activity.removeDialog(3);
		Audio41447.resetTrackInfo(activity);
		if (track == null || track == StreamMetadata.empty()) {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		} else {
			final String newLine =
			System.getProperty("line.separator");
			if (track.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() +
				newLine + newLine + track.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			String status;
			// Only a status of 0 reads as offline; any other value reads as online.
			if (track.getStatus() != 0) {
				status = activity.getString(
				R.string.metadata_status_online);
			} else {
				status = activity.getString(
				R.string.metadata_status_offline);
			}
			// Current and unique listeners share one format string, and so one line of the text.
			String listeners = activity.getString(
			R.string.metadata_current_listeners,
			track.getCurrentListeners(), track.getUniqueListeners());
			String peakListeners = activity.getString(
			R.string.metadata_peak_listeners,
			track.getPeakListeners());
			String maxListeners = activity.getString(
			R.string.metadata_max_listeners, track.getMaxListeners());
			String bitrate = activity.getString(
			R.string.metadata_bitrate, track.getBitrate());
			// The lines are joined with the platform line separator, so the text has four breaks
			// and no trailing one.
			activity.trackInfoShoutcast = status +
			newLine + listeners + newLine + peakListeners +
			newLine + maxListeners + newLine + bitrate;
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		Audio41447.updateTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		Audio41447.refreshTrackInfoDialog(activity);
		activity.showDialog(2);
		// Tracker
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
