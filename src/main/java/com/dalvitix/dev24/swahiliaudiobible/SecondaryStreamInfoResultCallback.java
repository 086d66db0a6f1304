/*
 * Builds Audio41429's track info fields from stream metadata for one item and shows dialog 2.
 * Without metadata, the title is just the item title and the stream text is empty. Otherwise the
 * title gains the song title after a blank line, and the stream text lists status, listeners and
 * bitrate, one per line. Artist, album and year are always cleared and the description always
 * comes from the item. Then the views are filled, the flag is raised and the dialog is prepared
 * and shown.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class SecondaryStreamInfoResultCallback implements StreamMetadataListener {
    final AudioItem item;
    final Audio41429 audio;

    SecondaryStreamInfoResultCallback(Audio41429 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamMetadata info) {
        this.audio.removeDialog(3);
        this.audio.clearTrackInfo();
        // null and the StreamMetadata.empty() instance are treated alike. The test is by
        // reference, so any other instance goes to the else branch even if its fields are blank.
        if (info == null || info == StreamMetadata.empty()) {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        } else {
            // The platform line separator joins the lines. The title uses two, so an item titled A
            // with song B reads A, a blank line, then B.
            String lineSeparator = System.getProperty("line.separator");
            // An empty song title leaves just the item title, with no trailing blank lines.
            if (info.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            // Any nonzero status counts as online; 0 means offline.
            CharSequence status = info.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline);
            // The current-listeners string takes two arguments, current then unique; the peak, max
            // and bitrate strings take one each.
            CharSequence listenersCur = this.audio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())});
            CharSequence listenersPeak = this.audio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())});
            CharSequence listenersMax = this.audio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())});
            CharSequence bitrate = this.audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())});
            // Five lines in the order status, current, peak, max, bitrate, with separators only
            // between them.
            this.audio.trackInfoShoutcast = new StringBuilder(status).append(lineSeparator).append(listenersCur).append(lineSeparator).append(listenersPeak).append(lineSeparator).append(listenersMax).append(lineSeparator).append(bitrate).toString();
        }
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.populateTrackInfo();
        this.audio.showingTrackInfo = true;
        this.audio.prepareTrackInfo();
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
