/*
 * Runnable for the failure path when reading a track's details fails. It removes dialog 3, resets
 * the track-info state, fills only the item's title and description, shows dialog 2 and logs the
 * error variant to analytics.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoErrorRunnable2
    implements Runnable
{

    TrackInfoErrorRunnable2(Audio41429 audio41429, AudioItem audioitem)
    {
        player = audio41429;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // The loading dialog is removed first so it is gone before dialog 2 appears.
        player.removeDialog(3);
        player.clearTrackInfo();
        player.prepareTrackInfo();
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // The fields are set before populateTrackInfo, so it reads the fallback values.
        player.populateTrackInfo();
        player.showingTrackInfo = true;
        player.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final AudioItem item;
    final Audio41429 player;
}
