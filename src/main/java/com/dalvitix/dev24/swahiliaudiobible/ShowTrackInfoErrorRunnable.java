/*
 * Fallback that removes dialog 3, clears the Audio41430's loader and item references, and shows
 * dialog 2 for one AudioItem using only its title and description, logging an error label.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ShowTrackInfoErrorRunnable
    implements Runnable
{

    final AudioItem audio;
    final Audio41430 audio2;

    @Override
    public final void run()
    {
        audio2.removeDialog(3);
        Audio41430.clearTrackInfoLoader(audio2);
        Audio41430.clearTrackInfoItem(audio2);
        audio2.trackInfoTitle = audio.getTitle();
        // Artist, album, year and stream text are blanked because no metadata was read.
        audio2.trackInfoArtist = "";
        audio2.trackInfoAlbum = "";
        audio2.trackInfoYear = "";
        audio2.trackInfoShoutcast = "";
        audio2.trackInfoDescription = audio.getDescription();
        Audio41430.resetTrackInfoScrollY(audio2);
        audio2.showingTrackInfo = true;
        audio2.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    ShowTrackInfoErrorRunnable(Audio41430 audio41430, AudioItem audioItem)
    {
        audio2 = audio41430;
        audio = audioItem;
    }
}
