/*
 * Stream-metadata callback that fills the track-info fields of an Audio41431 for one AudioItem and
 * shows dialog 2. Stream status, listener counts and bitrate go into trackInfoShoutcast, while
 * artist, album and year are always blank.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class StreamMetadataCallback
    implements StreamMetadataListener
{

    final AudioItem audio;
    final Audio41431 audio2;

    StreamMetadataCallback(Audio41431 audio41431, AudioItem audioItem)
    {
        audio2 = audio41431;
        audio = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamMetadata stream_metadata)
    {
        audio2.removeDialog(3);
        Audio41431.resetTrackInfo(audio2);
        // A missing result is either null or the object that StreamMetadata.empty() returns,
        // compared by reference; both cases give the plain title and empty stream text.
        if (stream_metadata != null && stream_metadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            // With a song title, the item title is followed by two line separators; for example,
            // Radio and Hymn give Radio, a blank line, then Hymn when the separator is a newline.
            if (stream_metadata.getSongTitle().length() > 0)
                audio2.trackInfoTitle = (new StringBuilder()).append(audio.getTitle()).append(s).append(s).append(stream_metadata.getSongTitle()).toString();
            else
                audio2.trackInfoTitle = audio.getTitle();
            // Five lines joined by the line separator: online or offline (any nonzero status
            // counts as online), current and unique listeners, peak listeners, maximum listeners,
            // and bitrate.
            audio2.trackInfoShoutcast = (new StringBuilder()).append(audio2.getString(stream_metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(s).append(audio2.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(stream_metadata.getCurrentListeners()), Integer.valueOf(stream_metadata.getUniqueListeners())
            })).append(s).append(audio2.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(stream_metadata.getPeakListeners())
            })).append(s).append(audio2.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(stream_metadata.getMaxListeners())
            })).append(s).append(audio2.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(stream_metadata.getBitrate())
            })).toString();
        } else
        {
            audio2.trackInfoTitle = audio.getTitle();
            audio2.trackInfoShoutcast = "";
        }
        audio2.trackInfoArtist = "";
        audio2.trackInfoAlbum = "";
        audio2.trackInfoYear = "";
        audio2.trackInfoDescription = audio.getDescription();
        Audio41431.prepareTrackInfo(audio2);
        audio2.showingTrackInfo = true;
        Audio41431.updateTrackInfoView(audio2);
        audio2.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "7.html");
    }
}
