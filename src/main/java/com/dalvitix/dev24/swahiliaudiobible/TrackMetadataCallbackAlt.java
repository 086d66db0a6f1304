/*
 * Applies a media metadata result to the screen. It drops dialog 3, resets then refills the track
 * info fields, sets showingTrackInfo, saves state, opens dialog 2 and sends a "MediaMetadata"
 * event through trackEvent.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackMetadataCallbackAlt implements MediaMetadataListener {
   final AudioItem item;
   final Audio41436 audio;

   TrackMetadataCallbackAlt(Audio41436 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(MediaMetadata metadata) {
      this.audio.removeDialog(3);
      this.audio.resetTrackInfo();
      this.audio.trackInfoTitle = this.item.getTitle();
      // With null metadata the dialog still opens, showing empty strings for artist, album and
      // year. The stream block stays empty in both cases.
      if(metadata != null) {
         this.audio.trackInfoArtist = metadata.getArtist();
         this.audio.trackInfoAlbum = metadata.getAlbum();
         this.audio.trackInfoYear = metadata.getYear();
      } else {
         this.audio.trackInfoArtist = "";
         this.audio.trackInfoAlbum = "";
         this.audio.trackInfoYear = "";
      }

      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDescription = this.item.getDescription();
      // Called after every field is set, so it reads this item's values instead of the ones
      // resetTrackInfo left.
      this.audio.fillTrackInfo();
      this.audio.showingTrackInfo = true;
      this.audio.saveTrackInfoState();
      this.audio.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
   }
}
