/*
 * Turns stream metadata for one item into the track-info fields of Audio41446, then shows dialog 2
 * after removing dialog 3. The current song is appended to the title, and a multi-line block lists
 * status, listener counts and bitrate. Artist, album and year are always blanked, and the
 * description comes from the item.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class AltStreamInfoDialogListener implements StreamMetadataListener {

	final Audio41446 audio;
	final AudioItem item;
	
	AltStreamInfoDialogListener(Audio41446 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void onStreamInfo(StreamMetadata info) {
		audio.removeDialog(3);
		Audio41446.resetTrackInfo(audio);
		// The empty case is matched by identity with the shared empty instance; both it and null
		// fall back to the item title alone.
		if (info == null || info == StreamMetadata.empty()) {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		} else {
			String newline = System.getProperty("line.separator");
			// For item title A and song B the title becomes A, a blank line, then B; an empty song
			// title leaves just A.
			if (info.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			StringBuilder shoutcast = new StringBuilder();
			// Any non-zero status counts as online.
			if (info.getStatus() != 0) {
				shoutcast.append(audio.getString(R.string.metadata_status_online));
			} else {
				shoutcast.append(audio.getString(R.string.metadata_status_offline));
			}
			shoutcast.append(newline);
			shoutcast.append(audio.getString(R.string.metadata_current_listeners, 
					info.getCurrentListeners(), info.getUniqueListeners()));
			shoutcast.append(newline);
			shoutcast.append(audio.getString(R.string.metadata_peak_listeners, 
					info.getPeakListeners()));
			shoutcast.append(newline);
			shoutcast.append(audio.getString(R.string.metadata_max_listeners, 
					info.getMaxListeners()));
			shoutcast.append(newline);
			shoutcast.append(audio.getString(R.string.metadata_bitrate, info.getBitrate()));
			audio.trackInfoShoutcast = shoutcast.toString();
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		Audio41446.applyTrackInfo(audio);
		audio.showingTrackInfo = true;
		Audio41446.clearTrackInfoFlags(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
	
}
