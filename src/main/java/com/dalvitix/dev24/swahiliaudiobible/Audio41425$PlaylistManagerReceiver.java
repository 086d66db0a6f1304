/*
 * Applies the playlist manager service's results to the Audio41425 screen. A loaded or expanded
 * playlist is read from the manager's static current playlist. It takes the repeat and shuffle
 * modes kept in preferences, is synced with the audio service and fills the list. A loaded
 * playlist is also saved back. A not-loaded result starts an expansion, and the end or failure of
 * an expansion hides the refresh spinner.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles load, expand and error results from Audio41425_PlaylistManager. The playlist itself is
 * read through the manager's static getter.
 */
public class Audio41425$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio41425 activity;
    
    public Audio41425$PlaylistManagerReceiver(Audio41425 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // needsRestart is worked out before activity.playlist is replaced, so it compares the
            // service's playlist with the old one. It is true when the service has no playlist or
            // holds the same one, and false when no service is bound.
            boolean needsRestart = activity.audioService != null && (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            
            // Get the current playlist
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist currentPlaylist = Audio41425_PlaylistManager.getCurrentPlaylist();
            // A null playlist means the manager has nothing to hand over; the screen keeps its old
            // playlist and none of the steps below run.
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // syncServicePlaylist already hands the playlist to the service when one is bound;
                // the needsRestart block below hands it over again once the list is filled.
                Audio41425.syncServicePlaylist(activity, activity.playlist);
                
                // Populate the list with playlist items
                activity.refreshList();
                
                // Indicate whether shuffle and repeat modes are on or off
                Audio41425.updateModeIcons(activity);
                
                // Save the playlist
                activity.savePlaylistFile();
                
                // Uses the flag taken before the swap; it also guarantees audioService is non-null
                // here.
                if (needsRestart) {
                    // Send the new playlist to the service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                
                Audio41425.playingStateFlag();
                activity.updateSeekBar();
                Audio41425.missingSeekBarFlag();
                
                // The position timer is restarted only when the service is paused on this screen's
                // playlist.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        activity.startPositionTimer();
                    }
                }
                Audio41425.cacheUpdateFlag();
            }
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand the default playlist
            activity.expandPlaylist();
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED, except that nothing is saved here and the seek bar
            // and timer are left alone. The EXPAND intent itself asks the manager to save after
            // expanding.
            boolean needsRestart = activity.audioService != null && (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            
            // Get the current playlist
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist currentPlaylist = Audio41425_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                Audio41425.syncServicePlaylist(activity, activity.playlist);
                
                // Populate the list with playlist items
                activity.refreshList();
                
                // Indicate whether shuffle and repeat modes are on or off
                Audio41425.updateModeIcons(activity);
                
                if (needsRestart) {
                    // Send the new playlist to the service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                Audio41425.cacheUpdateFlag();
            }
            
            // Hide the refresh spinner
            activity.hideRefreshSpinner();
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Ignore this notification
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41425.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusValue = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
            if (statusValue != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING changes the
                // screen, because only an expansion shows the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                switch (status) {
                    case ERROR_EXPANDING: 
                    {
                        // Hide the refresh spinner
                        activity.hideRefreshSpinner();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
