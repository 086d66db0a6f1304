/*
 * Turns the metadata result for one item into the track info dialog. It removes dialog 3, clears
 * the pending task, fills the activity's trackInfo fields from the captured item and the metadata,
 * then shows dialog 2.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class MediaMetadataCallback41437 implements MediaMetadataListener {
    final Audio41437 audio;
    final AudioItem item;

    MediaMetadataCallback41437(final Audio41437 activity, final AudioItem _item) {
        audio = activity;
        item = _item;
    }

    @Override
    public final void onTrackInfo(final MediaMetadata metadata) {
        audio.removeDialog(3);
        Audio41437.clearTrackInfoTask(audio);

        audio.trackInfoTitle = item.getTitle();

        // Null metadata sets artist, album and year to empty strings, so no values from an earlier
        // track remain.
        if (metadata != null) {
            /* MediaMetadata section */
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        // This listener gets no stream status, so that field is blanked in either case.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        Audio41437.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        Audio41437.clearTrackInfoItem(audio);
        audio.showDialog(2);

        /* Track our MediaMetadata requests */
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
