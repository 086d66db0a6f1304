/*
 * Handles a failed metadata read by showing the info dialog with only the item's title and
 * description. It dismisses the loading dialog, drops the task, ends the request and clears the
 * other fields. It then renders the text, marks the info shown, opens dialog 2 and logs the error
 * path to analytics.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoErrorRunnable3 implements Runnable {
   final Audio41439 activity;
   final AudioItem item;

   TrackInfoErrorRunnable3(Audio41439 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio41439.clearTrackInfoTask(activity);
      Audio41439.finishTrackInfoRequest(activity);
      activity.trackInfoTitle = this.item.getTitle();
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = this.item.getDescription();
      Audio41439.updateTrackInfoText(activity);
      activity.showingTrackInfo = true;
      activity.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
