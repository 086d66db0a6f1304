/*
 * Handles the playlist manager service's broadcasts for the Audio41430 screen. On PLAYLIST_LOADED
 * or PLAYLIST_EXPANDED it takes the manager's current playlist and applies the repeat and shuffle
 * modes read from preferences. It then syncs that playlist with the player service, rebuilds the
 * list and updates the mode indicators. A load also sends the list back to be saved.
 * PLAYLIST_NOT_LOADED starts an expansion from the bundled track arrays, whose result comes back
 * here as PLAYLIST_EXPANDED or ERROR. Both outcomes can hide the refresh spinner.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41430$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio41430 activity;

    public Audio41430$PlaylistManagerReceiver(Audio41430 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            boolean listIsCurrent;
            // listIsCurrent must be computed before activity.playlist is replaced. It is true when
            // the service is bound and holds either no playlist or the same playlist the screen
            // showed. It is false with no service, and that also keeps the later audioService
            // calls from running on null.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                listIsCurrent = false;
            else
                listIsCurrent = true;
            // The modes come from preferences, not from the new list, so a reload keeps the user's
            // shuffle and repeat choices.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager passes its result through a static slot, not the intent. A null there
            // leaves the screen unchanged.
            Playlist newPlaylist = Audio41430_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist carries the service's current index and playback state into
                // the new list before the adapter shows it, so the highlighted row still matches
                // what is playing.
                Audio41430.syncServicePlaylist(activity, activity.playlist);
                Audio41430.refreshList(activity, activity.getListView());
                Audio41430.updateModeIndicators(activity);
                // Sends the freshly loaded list back to the manager's SAVE action under the same
                // file name.
                activity.savePlaylist();
                // Only a screen that already drove the service rebinds it to the new instance. A
                // service busy with another playlist keeps that playlist.
                if(listIsCurrent)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                Audio41430.isSeekBarUpdateEnabled();
                activity.updateSeekBar();
                Audio41430.isLoggingEnabled();
                // A reload rebuilds the bar without the blink, so a paused track gets its blinking
                // time back here.
                if(activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                    Audio41430.startTimeBlink(activity);
                Audio41430.isCacheLoggingEnabled();
            }
        } else
        if("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Nothing usable could be loaded from the saved file, so the list is built again from
            // the resource arrays. The outcome arrives later as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else
        if("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean listIsCurrent;
            // These are the same steps as PLAYLIST_LOADED minus the save, because expandPlaylist
            // already asked the manager to save after expanding.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                listIsCurrent = false;
            else
                listIsCurrent = true;
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio41430_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio41430.syncServicePlaylist(activity, activity.playlist);
                Audio41430.refreshList(activity, activity.getListView());
                Audio41430.updateModeIndicators(activity);
                if(listIsCurrent)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                Audio41430.isCacheLoggingEnabled();
            }
            // The spinner is hidden even when the manager produced no playlist, so a failed
            // expansion does not leave it spinning.
            activity.hideRefreshProgress();
        } else
        if("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        } else
        if("com.dalvitix.dev24.swahiliaudiobible.Audio41430.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
            if(status != null)
            {
                // valueOf throws on a status name that is not a PlaylistStatus. Only
                // ERROR_EXPANDING hides the spinner; other error statuses change nothing.
                PlaylistStatus ps = PlaylistStatus.valueOf(status);
                switch(ps)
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

}
