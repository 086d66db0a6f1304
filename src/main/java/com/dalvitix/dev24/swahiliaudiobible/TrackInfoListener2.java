/*
 * Handles stream metadata for an item in Audio41433. It removes dialog 3, clears the pending
 * track-info task and fills the title and status text from the metadata. It also blanks artist,
 * album and year and takes the description from the item. Then it resets the scroll offset and
 * clears the stored item before showing dialog 2.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoListener2
implements StreamMetadataListener
{

    final Audio41433 activity;
    final AudioItem item;

    TrackInfoListener2(Audio41433 audio41433, AudioItem audio)
    {
        activity = audio41433;
        item = audio;
    }

    public final void onStreamInfo(StreamMetadata info)
    {
        activity.removeDialog(3);
        Audio41433.clearTrackInfoTask(activity);
        // Null and StreamMetadata.empty() are handled alike: the title alone is set and the
        // stream text is empty.
        if(info == null || info == StreamMetadata.empty())
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else
        {
            String cr = System.getProperty("line.separator");
            // With a non-empty song title, the dialog title becomes the item title, a blank line
            // and the song title; for example, "A" and "B" give "A", two separators, then "B"; a
            // null song title throws.
            if(info.getSongTitle().length() > 0)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(item.getTitle());
                sb.append(cr);
                sb.append(cr);
                sb.append(info.getSongTitle());
                activity.trackInfoTitle = sb.toString();
            } else
            {
                activity.trackInfoTitle = item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            int status = info.getStatus();
            // Any nonzero status reads as online, and zero reads as offline.
            if(status != 0)
                sb.append(activity.getString(R.string.metadata_status_online));
            else
                sb.append(activity.getString(R.string.metadata_status_offline));
            sb.append(cr);
            // Each format string gets its values boxed in an Object array, and the current and
            // unique listener counts share one line.
            sb.append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())
            }));
            sb.append(cr);
            sb.append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(info.getPeakListeners())
            }));
            sb.append(cr);
            sb.append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(info.getMaxListeners())
            }));
            sb.append(cr);
            sb.append(activity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(info.getBitrate())
            }));
            activity.trackInfoShoutcast = sb.toString();
        }
        // These three fields are always blank for stream items.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio41433.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio41433.clearTrackInfoItem(activity);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
