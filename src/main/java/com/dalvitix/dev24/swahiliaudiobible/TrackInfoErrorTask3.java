/*
 * Shows dialog 2 using only the item's own title and description. It first removes dialog 3 and
 * resets the fields, then blanks artist, album, year and the stream details. Finally it logs an
 * analytics event labelled "Error (AssetFileDescriptor)".
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class TrackInfoErrorTask3 implements Runnable {
    final Audio41438 audio;
    final AudioItem item;

    TrackInfoErrorTask3(Audio41438 paramAudio41438, AudioItem paramaudioItem)
    {
        audio = paramAudio41438;
        item = paramaudioItem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        audio.prepareTrackInfoDialog();
        String str1 = item.getTitle();
        audio.trackInfoTitle = str1;
        Audio41438 audio41438 = audio;
        String str2 = "";
        audio41438.trackInfoArtist = str2;
        // All four blank fields share the same empty string.
        audio41438 = audio;
        audio41438.trackInfoAlbum = str2;
        audio41438.trackInfoYear = str2;
        audio41438.trackInfoShoutcast = str2;
        str1 = item.getDescription();
        audio.trackInfoDescription = str1;
        // The views are filled before the flag is set and dialog 2 is shown.
        audio.refreshTrackInfoFields();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        String str3 = "Audio";
        String str4 = "Show Track Info";
        String str5 = "Error (AssetFileDescriptor)";
        Analytics.trackEvent(str3, str4, str5);
    }
}
