/*
 * Removes dialog 3 and shows dialog 2 with only the item's title and description, the other fields
 * blank, then records an AssetFileDescriptor error label through trackEvent.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoFallbackTaskAlt implements Runnable {
   final AudioItem item;
   final Audio41436 audio;

   TrackInfoFallbackTaskAlt(Audio41436 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      this.audio.resetTrackInfo();
      // Saving happens after the reset and before any field or the flag is set, which is the
      // reverse of the metadata callbacks.
      this.audio.saveTrackInfoState();
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDescription = this.item.getDescription();
      this.audio.fillTrackInfo();
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
