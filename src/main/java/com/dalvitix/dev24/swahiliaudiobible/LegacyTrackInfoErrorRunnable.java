/*
 * Fallback for Audio41423 when track info cannot be read. After removing dialog 3 and clearing
 * earlier state, it fills only the item's title and description, blanks artist, album, year and
 * stream fields, shows dialog 2 and logs the error-path analytics event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class LegacyTrackInfoErrorRunnable implements Runnable {
    final Audio41423 audio;
    final AudioItem item;

    LegacyTrackInfoErrorRunnable(Audio41423 pAudio, AudioItem pItem) {
        audio = pAudio;
        item = pItem;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.clearTrackInfoState();
        audio.updateTrackInfoVisibility();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.applyTrackInfoFields();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
