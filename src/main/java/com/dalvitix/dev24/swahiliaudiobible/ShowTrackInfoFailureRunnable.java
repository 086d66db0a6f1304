/*
 * Shows dialog 2 for an item with only its title and description after its details could not be
 * read, and logs an analytics event with an error label. Artist, album, year and shoutcast text
 * are cleared.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ShowTrackInfoFailureRunnable implements Runnable {
    final AudioItem item;
    final Audio41428 audio;

    ShowTrackInfoFailureRunnable(Audio41428 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio41428.resetTrackInfo(this.audio);
        // Unlike the metadata callbacks, refreshTrackInfoDialog runs before the fields are written
        // and before showingTrackInfo is set.
        Audio41428.refreshTrackInfoDialog(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio41428.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
