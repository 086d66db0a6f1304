/*
 * Receives media metadata for one item and fills Audio41423's track-info fields. Title and
 * description come from the item, while artist, album and year come from the metadata, or are
 * empty strings when it is null. The stream field is always emptied. After removing dialog 3 and
 * applying the fields, it marks track info as showing, updates visibility, shows dialog 2 and logs
 * an analytics event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class LegacyShowTrackInfoListener implements MediaMetadataListener {
    final Audio41423 audio;
    final AudioItem item;

    LegacyShowTrackInfoListener(Audio41423 pAudio, AudioItem pItem) {
        audio = pAudio;
        item = pItem;
    }

    @Override
    public void onTrackInfo(MediaMetadata pMetadata) {
        audio.removeDialog(3);
        audio.clearTrackInfoState();
        audio.trackInfoTitle = item.getTitle();

        if (pMetadata != null) {
            audio.trackInfoArtist = pMetadata.getArtist();
            audio.trackInfoAlbum = pMetadata.getAlbum();
            audio.trackInfoYear = pMetadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.applyTrackInfoFields();

        audio.showingTrackInfo = true;
        audio.updateTrackInfoVisibility();
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
