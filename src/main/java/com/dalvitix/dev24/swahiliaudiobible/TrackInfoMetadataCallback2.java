/*
 * Fills the activity's track-info fields from media metadata and shows the info dialog. The item
 * supplies the title and description. Artist, album and year come from the metadata, or are empty
 * when it is null, and the stream field is always cleared. updateTrackInfoText must run after the
 * fields are set, because it renders them before dialog 2 opens.
 */
package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Receives the metadata result for one item.
 */
final class TrackInfoMetadataCallback2 implements MediaMetadataListener {
   final Audio41439 activity;
   final AudioItem item;

   TrackInfoMetadataCallback2(Audio41439 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(MediaMetadata metadata) {
      this.activity.removeDialog(3);
      Audio41439.clearTrackInfoTask(activity);
      activity.trackInfoTitle = this.item.getTitle();
      if(metadata != null) {
         activity.trackInfoArtist = metadata.getArtist();
         activity.trackInfoAlbum = metadata.getAlbum();
         activity.trackInfoYear = metadata.getYear();
      } else {
         activity.trackInfoArtist = "";
         activity.trackInfoAlbum = "";
         activity.trackInfoYear = "";
      }

      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = this.item.getDescription();
      Audio41439.updateTrackInfoText(activity);
      activity.showingTrackInfo = true;
      Audio41439.finishTrackInfoRequest(activity);
      activity.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
   }
}
