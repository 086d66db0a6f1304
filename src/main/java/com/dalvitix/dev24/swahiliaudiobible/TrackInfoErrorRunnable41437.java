/*
 * Runs when a track info lookup fails: drops dialog 3, the pending task and the stored item, fills
 * the track info fields from the item alone, then shows dialog 2 so the user still gets title and
 * description.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoErrorRunnable41437 implements Runnable {
    final Audio41437 audio;
    final AudioItem item;

    TrackInfoErrorRunnable41437(final Audio41437 activity, final AudioItem _item) {
        audio = activity;
        item = _item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio41437.clearTrackInfoTask(audio);
        Audio41437.clearTrackInfoItem(audio);

        audio.trackInfoTitle = item.getTitle();
        // Every field but title and description is blanked, so nothing from an earlier lookup
        // remains.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        Audio41437.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);

        /* Track our trackInfo errors */
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
