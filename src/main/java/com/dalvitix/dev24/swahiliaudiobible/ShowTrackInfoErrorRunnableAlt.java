/*
 * Fallback that removes dialog 3, resets the Audio41431's track-info state, and shows dialog 2 for
 * one AudioItem using only its title and description, logging an error label.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ShowTrackInfoErrorRunnableAlt
    implements Runnable
{

    final AudioItem audio;
    final Audio41431 audio2;

    @Override
    public final void run()
    {
        audio2.removeDialog(3);
        Audio41431.resetTrackInfo(audio2);
        Audio41431.updateTrackInfoView(audio2);
        audio2.trackInfoTitle = audio.getTitle();
        // Artist, album, year and stream text are blanked because no metadata was read.
        audio2.trackInfoArtist = "";
        audio2.trackInfoAlbum = "";
        audio2.trackInfoYear = "";
        audio2.trackInfoShoutcast = "";
        audio2.trackInfoDescription = audio.getDescription();
        Audio41431.prepareTrackInfo(audio2);
        audio2.showingTrackInfo = true;
        audio2.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    ShowTrackInfoErrorRunnableAlt(Audio41431 audio41431, AudioItem audioItem)
    {
        audio2 = audio41431;
        audio = audioItem;
    }
}
