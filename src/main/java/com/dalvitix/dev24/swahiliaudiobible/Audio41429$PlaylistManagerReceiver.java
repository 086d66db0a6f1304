/*
 * Handles the playlist manager's broadcasts for the playlist screen. When a playlist has been
 * loaded or expanded, it takes the manager's playlist and applies the stored shuffle and repeat
 * modes. It then hands the playlist to the audio service, keeping the service's current track
 * selected, and refreshes the list and the indicators; a loaded playlist is also saved back. A
 * failed load starts an expansion from the track resources, and the refresh spinner is hidden once
 * an expansion ends or fails. The saved action is received but does nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41429$PlaylistManagerReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        boolean flag1 = true;
        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            // This is decided before the playlist is replaced. It stays true only when a service
            // is bound and that service holds either no playlist or the same playlist as the
            // screen's old one, so a service playing some other playlist is not switched over.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                flag1 = false;

            // The modes are read before the playlist is swapped, so if getRepeatMode or
            // getPlaylistMode fall back to the playlist, they still see the old one.
            RepeatMode repeatmode = activity.getRepeatMode();
            PlaylistMode playlistmode = activity.getPlaylistMode();
            // The manager passes the playlist through its static holder, not through the intent. A
            // null result leaves the screen's playlist unchanged and skips every step below.
            Playlist playlist = Audio41429_PlaylistManager.getPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);

                updateService:
                {
                    // hand the new playlist to the service, keeping the service's current track selected
                    if (activity.audioService != null && activity.playlist != null)
                    {
                        // findPlaylist is the service's own playlist. When the service has none,
                        // the new playlist is handed over without syncing the index or the state.
                        Playlist findPlaylist = activity.audioService.getPlaylist();
                        if (findPlaylist != null)
                        {
                            Playlist.checkState();
                            // When the service already holds this very object, its index is
                            // already right, and only the playback state is copied below.
                            if (findPlaylist != activity.playlist)
                            {
                                // A service that plays a different playlist is left alone: the
                                // break skips setPlaylist and setPlayerType.
                                if (!findPlaylist.isSamePlaylist(activity.playlist))
                                    break updateService;
                                // The current index of the service's playlist is reused only if
                                // its item matches the service's current item. Otherwise the
                                // current item is looked up in the new playlist, first as an item
                                // and then by URI. Example: the service index is 4 but its current
                                // item is not at 4; the item is found at 6 in the new playlist, so
                                // j becomes 6.
                                int j = findPlaylist.getCurrentIndex();
                                if (j == -1 || !AudioItem.isSame(findPlaylist.getItem(j), activity.audioService.getCurrentItem()))
                                {
                                    AudioItem audioitem = activity.audioService.getCurrentItem();
                                    if (audioitem != null)
                                    {
                                        j = activity.playlist.indexOf(audioitem);
                                        if (j == -1)
                                            j = activity.playlist.indexOfUri(audioitem.getUri());
                                    } else
                                    {
                                        j = -1;
                                    }
                                }
                                // An index of -1 or one out of range leaves the new playlist's own
                                // current index as it was.
                                if (activity.playlist.isValidIndex(j))
                                    activity.playlist.setCurrentIndex(j);
                            }
                            // The new playlist takes on the service's state, so its rows show
                            // playing or paused correctly.
                            activity.playlist.setPlaybackState(activity.audioService.getState());
                        }
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(0);
                    }
                }
                // refreshList gives the adapter the new playlist and restores the saved scroll
                // position.
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only a loaded playlist is saved here. expandPlaylist instead asks the manager to
                // save after expanding.
                activity.savePlaylist();
                // flag1 can be true only if a service existed at the check above, so the service
                // is not null here. This hands the playlist over again even when the block above
                // already did.
                if (flag1)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                // The seek bar and the buttons now reflect the service against the new playlist.
                activity.updateSeekBar();
                // A service found paused restarts the ticker, as a Paused state broadcast would.
                if (activity.audioService != null && activity.isServicePlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused)
                {
                    if (activity.progressTicker != null)
                        activity.progressTicker.start();
                }
            }
        } else
        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            // No saved playlist could be loaded, so one is built again from the track resources.
            activity.expandPlaylist();
        } else
        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            // The rule is the same as for a loaded playlist: the service gets the new playlist
            // only if it had none or had the same one.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                flag1 = false;

            RepeatMode repeatmode1 = activity.getRepeatMode();
            PlaylistMode playlistmode1 = activity.getPlaylistMode();
            Playlist playlist2 = Audio41429_PlaylistManager.getPlaylist();
            if (playlist2 != null)
            {
                // The expanded playlist replaces the screen's playlist, takes the stored modes and
                // is then synced with the service exactly as in the loaded case.
                activity.playlist = playlist2;
                activity.playlist.setRepeatMode(repeatmode1);
                activity.playlist.setPlaylistMode(playlistmode1);

                updateService:
                {
                    // hand the new playlist to the service, keeping the service's current track selected
                    if (activity.audioService != null && activity.playlist != null)
                    {
                        Playlist findPlaylist = activity.audioService.getPlaylist();
                        if (findPlaylist != null)
                        {
                            Playlist.checkState();
                            if (findPlaylist != activity.playlist)
                            {
                                if (!findPlaylist.isSamePlaylist(activity.playlist))
                                    break updateService;
                                int j = findPlaylist.getCurrentIndex();
                                if (j == -1 || !AudioItem.isSame(findPlaylist.getItem(j), activity.audioService.getCurrentItem()))
                                {
                                    AudioItem audioitem = activity.audioService.getCurrentItem();
                                    if (audioitem != null)
                                    {
                                        j = activity.playlist.indexOf(audioitem);
                                        if (j == -1)
                                            j = activity.playlist.indexOfUri(audioitem.getUri());
                                    } else
                                    {
                                        j = -1;
                                    }
                                }
                                if (activity.playlist.isValidIndex(j))
                                    activity.playlist.setCurrentIndex(j);
                            }
                            activity.playlist.setPlaybackState(activity.audioService.getState());
                        }
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(0);
                    }
                }
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Unlike the loaded case, nothing is saved here, and the seek bar and the ticker
                // are not touched.
                if (flag1)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
            }
            // The spinner is hidden even when the manager returned no playlist, so it does not
            // stay up after an expansion ends.
            activity.hideRefreshProgress();
        } else
        if (!"com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.dalvitix.dev24.swahiliaudiobible.Audio41429.PlaylistManager.broadcast.ERROR".equals(s))
        {
            // Only the error action gets here; a saved action fails the first test and does
            // nothing.
            String extra = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
            if (extra != null)
            {
                // The status extra must name a PlaylistStatus constant, or valueOf throws. Only a
                // failed expansion is handled, by hiding the spinner that expandPlaylist showed.
                PlaylistStatus status = PlaylistStatus.valueOf(extra);
                switch (status)
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * The screen whose playlist, service and views this receiver updates.
     */
    final Audio41429 activity;

    public Audio41429$PlaylistManagerReceiver(Audio41429 audio)
    {
        super();
        activity = audio;
    }
}
