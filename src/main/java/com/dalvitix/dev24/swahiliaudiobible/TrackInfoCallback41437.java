/*
 * Turns a stream metadata result for one item into the track info dialog. It removes dialog 3,
 * clears the pending task, builds the title and stream status text, blanks artist, album and year,
 * then shows dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoCallback41437 implements StreamMetadataListener {
    final Audio41437 audio;
    final AudioItem item;

    TrackInfoCallback41437(final Audio41437 activity, final AudioItem _item) {
        audio = activity;
        item = _item;
    }

    @Override
    public final void onStreamInfo(final StreamMetadata metadata) {
        audio.removeDialog(3);
        Audio41437.clearTrackInfoTask(audio);

        // Null and the shared StreamMetadata.empty() instance both mean no stream data; the ==
        // test matches only that exact instance.
        if (metadata != null && !(metadata == StreamMetadata.empty())) {
            String description, status;

            /* Track title/summary section */
            final String eol = System.getProperty("line.separator");
            // Example: item title "A" with song title "B" gives "A", a blank line, then "B"; an
            // empty song title leaves just "A".
            if (metadata.getSongTitle().length() > 0) {
                description = item.getTitle() + eol + eol + metadata.getSongTitle();
            } else {
                description = item.getTitle();
            }

            /* Stream status section */
            audio.trackInfoTitle = description;
            // Status 0 reads as offline; any other value, negative ones included, reads as online.
            status = (metadata.getStatus() == 0 ? audio.getString(R.string.metadata_status_offline) : audio.getString(R.string.metadata_status_online));
            // Five lines result: status, current and unique listeners, peak, maximum, then
            // bitrate, each value filled into its string resource by getString.
            audio.trackInfoShoutcast = status + eol +
                audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + eol +
                audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + eol +
                audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + eol +
                audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            // Without stream data only the item title is shown and the status text is blanked.
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }

        // Artist, album and year are set empty on both paths, so none remain from an earlier
        // lookup.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();

        Audio41437.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        // The pending item is cleared only after its title and description have been copied into
        // the fields.
        Audio41437.clearTrackInfoItem(audio);
        audio.showDialog(2);

        /* Track our trackInfo requests */
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
