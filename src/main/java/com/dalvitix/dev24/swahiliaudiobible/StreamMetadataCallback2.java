/*
 * Turns stream metadata for an item into the activity's track-info fields and shows the info
 * dialog. It first dismisses the loading dialog and drops the task reference. It then fills the
 * title and a status block, clears artist, album and year, renders the text and marks the info as
 * shown. Finally it ends the request, opens dialog 2 and records an analytics event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class StreamMetadataCallback2 implements StreamMetadataListener {
   final Audio41440 activity;
   final AudioItem item;

   StreamMetadataCallback2(Audio41440 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onStreamInfo(StreamMetadata info) {
      this.activity.removeDialog(3);
      Audio41440.clearTrackInfoTask(activity);
      // This is an identity check against StreamMetadata.empty(), so an equal but separate
      // object takes the else branch.
      if(info == null || info == StreamMetadata.empty()) {
         activity.trackTitle = this.item.getTitle();
         activity.trackExtraInfo = "";
      } else {
         String separator = System.getProperty("line.separator");
         // A non-empty song title is added after a blank line; for example, item title "A" and
         // song "B" give "A", two separators, then "B".
         if(info.getSongTitle().length() > 0) {
            activity.trackTitle = this.item.getTitle() + separator + separator + info.getSongTitle();
         } else {
            activity.trackTitle = this.item.getTitle();
         }

         // builder stays empty, so it adds nothing in front of the status text.
         StringBuilder builder = new StringBuilder();
         String status;
         // A status of 0 shows the offline text, and any other value shows the online text.
         if(info.getStatus() == 0) {
            status = activity.getString(R.string.metadata_status_offline);
         } else {
            status = activity.getString(R.string.metadata_status_online);
         }

         // Builds five lines joined by the system line separator: status, current and unique
         // listeners, peak listeners, maximum listeners and bitrate.
         activity.trackExtraInfo = builder + status + separator + activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())}) + separator + activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())}) + separator + activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())}) + separator + activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())});
      }

      activity.trackArtist = "";
      activity.trackAlbum = "";
      activity.trackYear = "";
      activity.trackInfoDescription = this.item.getDescription();
      Audio41440.updateTrackInfoText(activity);
      activity.trackInfoShown = true;
      Audio41440.finishTrackInfoRequest(activity);
      activity.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "7.html");
   }
}
