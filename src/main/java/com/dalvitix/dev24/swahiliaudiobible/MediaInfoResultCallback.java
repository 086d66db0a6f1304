/*
 * Fills Audio41428's track info fields from media metadata for one item and shows dialog 2. Title
 * and description always come from the item. Artist, album and year come from the metadata, or are
 * empty when it is null, and the shoutcast text is always cleared.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class MediaInfoResultCallback implements MediaMetadataListener {
    final AudioItem item;
    final Audio41428 audio;

    MediaInfoResultCallback(Audio41428 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(MediaMetadata trackMetadata) {
        // Dialog 3 is removed and the fields are reset before this item's values are written.
        this.audio.removeDialog(3);
        Audio41428.resetTrackInfo(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        if (trackMetadata != null) {
            this.audio.trackInfoArtist = trackMetadata.getArtist();
            this.audio.trackInfoAlbum = trackMetadata.getAlbum();
            this.audio.trackInfoYear = trackMetadata.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The views are filled from the new fields before the flag is raised, the dialog is
        // refreshed and dialog 2 is shown.
        Audio41428.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        Audio41428.refreshTrackInfoDialog(this.audio);
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
