/*
 * Callback that receives metadata for an Audio41429 track, fills the track-info fields from it and
 * from the item, then shows dialog 2. Dialog 3 is removed first and an analytics event is logged
 * last.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoLoadedListener
    implements MediaMetadataListener
{

    TrackInfoLoadedListener(Audio41429 audio41429, AudioItem audioitem)
    {
        player = audio41429;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(MediaMetadata metadata)
    {
        player.removeDialog(3);
        player.clearTrackInfo();
        player.trackInfoTitle = item.getTitle();
        // With null metadata, artist, album and year become empty strings, so the dialog shows
        // only the title and description.
        if (metadata != null)
        {
            player.trackInfoArtist = metadata.getArtist();
            player.trackInfoAlbum = metadata.getAlbum();
            player.trackInfoYear = metadata.getYear();
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // Local media has no stream details, so the stream text is always empty here.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // populateTrackInfo runs after every field is assigned, so it sees this item's values.
        player.populateTrackInfo();
        player.showingTrackInfo = true;
        // Here prepareTrackInfo runs after populate and the flag, which is the reverse of the
        // error path's order.
        player.prepareTrackInfo();
        player.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    final AudioItem item;
    final Audio41429 player;
}
