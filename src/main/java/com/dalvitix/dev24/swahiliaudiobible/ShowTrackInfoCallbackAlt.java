/*
 * Metadata callback that, for one AudioItem, removes dialog 3, resets the Audio41431's track-info
 * state, fills every track-info field, and then shows dialog 2 and logs the event.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ShowTrackInfoCallbackAlt
    implements MediaMetadataListener
{

    final AudioItem audio;
    final Audio41431 audio2;

    ShowTrackInfoCallbackAlt(Audio41431 audio41431, AudioItem audioItem)
    {
        audio2 = audio41431;
        audio = audioItem;
    }

    @Override
    public final void onTrackInfo(MediaMetadata media_metadata)
    {
        audio2.removeDialog(3);
        Audio41431.resetTrackInfo(audio2);
        audio2.trackInfoTitle = audio.getTitle();
        // A null result leaves artist, album and year as empty strings, so no value from an
        // earlier track survives; the title and description always come from the item.
        if (media_metadata != null)
        {
            audio2.trackInfoArtist = media_metadata.getArtist();
            audio2.trackInfoAlbum = media_metadata.getAlbum();
            audio2.trackInfoYear = media_metadata.getYear();
        } else
        {
            audio2.trackInfoArtist = "";
            audio2.trackInfoAlbum = "";
            audio2.trackInfoYear = "";
        }
        audio2.trackInfoShoutcast = "";
        audio2.trackInfoDescription = audio.getDescription();
        Audio41431.prepareTrackInfo(audio2);
        audio2.showingTrackInfo = true;
        Audio41431.updateTrackInfoView(audio2);
        audio2.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
