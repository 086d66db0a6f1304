/*
 * Turns the stats read from a live stream's status page into Audio41435's track-info fields, then
 * removes dialog 3 and shows dialog 2. Artist, album and year are always blanked and the
 * description always comes from the item; only the title and the stats text depend on the
 * metadata.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class UrlInfoCallback41435 implements StreamMetadataListener {
   final AudioItem item;
   final Audio41435 audio;

   UrlInfoCallback41435(Audio41435 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onStreamInfo(StreamMetadata metadata) {
      this.audio.removeDialog(3);
      this.audio.resetTrackInfo();
      // Both null and the shared empty instance, which a status page with fewer than seven fields
      // yields, fall back to the plain item title with no stats text.
      if(metadata != null && metadata != StreamMetadata.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         // The song title goes two line breaks below the item's title, e.g. "Track", blank line,
         // "Song"; an empty song title leaves the item title alone.
         if(metadata.getSongTitle().length() > 0) {
            this.audio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
         } else {
            this.audio.trackInfoTitle = this.item.getTitle();
         }

         // Five lines: online when status is nonzero, else offline, then current with unique
         // listeners, peak, max and bitrate, each from its format string.
         this.audio.trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online)
               : this.audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
               .append(this.audio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
               Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
               .append(this.audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
               .append(this.audio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
               .append(this.audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
      } else {
         this.audio.trackInfoTitle = this.item.getTitle();
         this.audio.trackInfoShoutcast = "";
      }

      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoDescription = this.item.getDescription();
      this.audio.fillTrackInfo();
      this.audio.showingTrackInfo = true;
      this.audio.saveTrackInfoState();
      this.audio.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "7.html");
   }
}
