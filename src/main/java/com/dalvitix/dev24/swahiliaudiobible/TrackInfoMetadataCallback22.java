/*
 * Fills the activity's track-info fields from media metadata and shows the info dialog. The item
 * supplies the title and description. Artist, album and year come from the metadata, or are empty
 * when it is null, and the extra-info field is always cleared. The text is rendered before dialog
 * 2 opens, and the request is ended just before it.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoMetadataCallback22 implements MediaMetadataListener {
   final Audio41440 activity;
   final AudioItem item;

   TrackInfoMetadataCallback22(Audio41440 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(MediaMetadata metadata) {
      this.activity.removeDialog(3);
      Audio41440.clearTrackInfoTask(activity);
      activity.trackTitle = this.item.getTitle();
      if(metadata != null) {
         activity.trackArtist = metadata.getArtist();
         activity.trackAlbum = metadata.getAlbum();
         activity.trackYear = metadata.getYear();
      } else {
         activity.trackArtist = "";
         activity.trackAlbum = "";
         activity.trackYear = "";
      }

      activity.trackExtraInfo = "";
      activity.trackInfoDescription = this.item.getDescription();
      Audio41440.updateTrackInfoText(activity);
      activity.trackInfoShown = true;
      Audio41440.finishTrackInfoRequest(activity);
      activity.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
   }
}
