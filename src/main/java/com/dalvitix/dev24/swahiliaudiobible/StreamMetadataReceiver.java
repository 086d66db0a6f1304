/*
 * Callback for stream metadata on Audio41430. It removes dialog 3, clears the loader, fills the
 * track-info fields from the metadata or from the item alone, then shows dialog 2 and logs an
 * analytics event. Metadata that is null, or that is the shared empty value, gives only the item's
 * title and description with no stream details.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class StreamMetadataReceiver
    implements StreamMetadataListener
{

    StreamMetadataReceiver(Audio41430 audio41430, AudioItem audioitem)
    {
        player = audio41430;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata)
    {
        player.removeDialog(3);
        Audio41430.clearTrackInfoLoader(player);
        // The empty check uses reference comparison with StreamMetadata.empty(), not equals.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is added after the item title with a blank line between them,
            // for example "title", then an empty line, then "song".
            if (metadata.getSongTitle().length() > 0)
            {
                player.trackInfoTitle = (new StringBuilder(
                        String.valueOf(
                                item.getTitle())).append(lineSeparator).append(
                        lineSeparator).append(metadata.getSongTitle()).toString());
            } else
            {
                player.trackInfoTitle = item.getTitle();
            }

            // The status line reads online for any nonzero status and offline for 0. Listener
            // counts, peak, maximum and bitrate follow, each on its own line from a formatted
            // string resource.
            player.trackInfoShoutcast = (new StringBuilder(

                    String.valueOf(

                            (metadata.getStatus() != 0x0) ? player
                                    .getString(R.string.metadata_status_online)
                                    : player
                                            .getString(R.string.metadata_status_offline))))
                    .append(lineSeparator)
                    .append(player
                            .getString(R.string.metadata_current_listeners, new Object[]
                                {
                                    metadata.getCurrentListeners(), metadata.getUniqueListeners()
                                }))
                    .append(lineSeparator)
                    .append(player
                            .getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(player
                            .getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(player.getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else
        {
            player.trackInfoTitle = item.getTitle();
            player.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked for streams, whether or not metadata arrived.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoDescription = item.getDescription();
        Audio41430.resetTrackInfoScrollY(player);
        // showingTrackInfo is set before showDialog, so the dialog's setup sees it as showing.
        player.showingTrackInfo = true;
        Audio41430.clearTrackInfoItem(player);
        player.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }

    final AudioItem item;
    final Audio41430 player;
}
