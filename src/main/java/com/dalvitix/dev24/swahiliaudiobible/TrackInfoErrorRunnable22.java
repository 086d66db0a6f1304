/*
 * Handles a failed metadata read by showing the info dialog with only the item's title and
 * description. It dismisses the loading dialog, drops the task, ends the request and clears the
 * other fields. It then renders the text, marks the info shown, opens dialog 2 and logs the error
 * path to analytics.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoErrorRunnable22 implements Runnable {
   final Audio41440 activity;
   final AudioItem item;

   TrackInfoErrorRunnable22(Audio41440 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audio41440.clearTrackInfoTask(activity);
      Audio41440.finishTrackInfoRequest(activity);
      activity.trackTitle = this.item.getTitle();
      activity.trackArtist = "";
      activity.trackAlbum = "";
      activity.trackYear = "";
      activity.trackExtraInfo = "";
      activity.trackInfoDescription = this.item.getDescription();
      Audio41440.updateTrackInfoText(activity);
      activity.trackInfoShown = true;
      activity.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
