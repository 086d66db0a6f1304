/*
 * Builds Audio41424's track-info fields from stream status data for one item, then shows dialog 2
 * as the other track-info callbacks do. With null or empty data, only the item title is used.
 * Otherwise, a non-empty song title is added below the item title, and the stream field lists
 * status, listener counts and bitrate, one per line. Artist, album and year are always blanked.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoOnlineCallback implements StreamMetadataListener {
    final Audio41424 audio;
    final AudioItem item;

    TrackInfoOnlineCallback(Audio41424 pAudio, AudioItem pItem) {
        audio = pAudio;
        item = pItem;
    }

    @Override
    public void onStreamInfo(StreamMetadata pInfo) {
        audio.removeDialog(3);
        audio.clearTrackInfoState();

        // This compares identity, so only the exact instance returned by StreamMetadata.empty()
        // counts as empty, not an equal copy.
        if (pInfo == null || pInfo == StreamMetadata.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            String tNewline = System.getProperty("line.separator");
            // For example, title "A" and song "B" become "A", a blank line, then "B", because two
            // separators follow the item title.
            if (pInfo.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + tNewline + tNewline + pInfo.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }

            // A status of 0 reads as offline, and any other value reads as online.
            audio.trackInfoShoutcast = (pInfo.getStatus() != 0
                    ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)) + tNewline
                    + audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(pInfo.getCurrentListeners()), Integer.valueOf(pInfo.getUniqueListeners())) + tNewline
                    + audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(pInfo.getPeakListeners())) + tNewline
                    + audio.getString(R.string.metadata_max_listeners, Integer.valueOf(pInfo.getMaxListeners())) + tNewline
                    + audio.getString(R.string.metadata_bitrate, Integer.valueOf(pInfo.getBitrate()));
        }

        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.applyTrackInfoFields();

        audio.showingTrackInfo = true;
        audio.updateTrackInfoVisibility();
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
