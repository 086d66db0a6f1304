/*
 * Takes the metadata delivered for an item and shows it in Audio41438's dialog 2. It closes dialog
 * 3 and resets the fields first. Title and description come from the item, while artist, album and
 * year come from the metadata. An analytics event labelled "MediaMetadata" is logged afterwards.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoLoadedCallback implements MediaMetadataListener {
    final Audio41438 audio;
    final AudioItem item;

    TrackInfoLoadedCallback(Audio41438 paramAudio41438, AudioItem paramaudioItem)
    {
        audio = paramAudio41438;
        item = paramaudioItem;
    }

    @Override
    public final void onTrackInfo(MediaMetadata streamMetadata)
    {
        String str1 = "";

        audio.removeDialog(3);
        audio.clearTrackInfo();
        String str2 = item.getTitle();
        audio.trackInfoTitle = str2;
        Audio41438 audio41438 = audio;
        // A null metadata result blanks artist, album and year instead of failing.
        if (streamMetadata != null)
        {
            audio41438.trackInfoArtist = streamMetadata.getArtist();
            audio41438.trackInfoAlbum = streamMetadata.getAlbum();
            audio41438.trackInfoYear = streamMetadata.getYear();
        }
        else
        {
            audio41438.trackInfoArtist = str1;
            audio41438.trackInfoAlbum = str1;
            audio41438.trackInfoYear = str1;
        }
        // The stream details field is always blank for this kind of metadata.
        audio41438.trackInfoShoutcast = str1;
        str2 = item.getDescription();
        audio.trackInfoDescription = str2;
        audio.refreshTrackInfoFields();
        audio.showingTrackInfo = true;
        // Here prepareTrackInfoDialog runs after the fields are filled, just before dialog 2 is
        // shown.
        audio.prepareTrackInfoDialog();
        audio41438 = audio;
        int i = 2;
        audio41438.showDialog(i);
        String str3 = "Audio";
        str1 = "Show Track Info";
        String str4 = "MediaMetadata";
        Analytics.trackEvent(str3, str1, str4);
    }
}
