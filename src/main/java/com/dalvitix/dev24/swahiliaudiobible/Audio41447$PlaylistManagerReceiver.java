/*
 * Handles the playlist manager's broadcasts for the audio screen. A loaded or expanded notice
 * installs the manager's static playlist as the screen's current playlist, applies the stored
 * repeat and shuffle modes, attaches it to the playback service, and refreshes the list and the
 * mode indicators. A loaded notice also saves the playlist and updates the seek bar, and it
 * restarts the blink timer when the service is paused on this playlist. A not-loaded notice starts
 * an expansion, whose result comes back here as an expanded notice. An expansion error hides the
 * refresh progress.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41447$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio41447 activity;

    public Audio41447$PlaylistManagerReceiver(Audio41447 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Decided before the current playlist is replaced. The explicit setPlaylist below runs
            // only when a service exists and holds either no playlist or one that isSamePlaylist
            // matches with the old current playlist.
            boolean updateService = true;
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist != null) {
                    if (!servicePlaylist.isSamePlaylist(activity.currentPlaylist)) {
                        updateService = false;
                    }
                }
            } else {
                updateService = false;
            }
            RepeatMode repeat = activity.getRepeatMode();
            PlaylistMode shuffle =
                    activity.getShuffleMode();
            // The manager keeps the playlist in a static field; a null result leaves the screen as
            // it was.
            Playlist p = Audio41447_PlaylistManager.getPlaylist();
            if (p != null) {
                activity.currentPlaylist = p;
                activity.currentPlaylist.setRepeatMode(repeat);
                activity.currentPlaylist.setPlaylistMode(shuffle);
                // currentPlaylist already points at the new playlist here, so attachPlaylist
                // compares the service's playlist with the new one.
                activity.attachPlaylist(activity.currentPlaylist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                activity.savePlaylist();
                if (updateService) {
                    // updateService is false whenever audioService is null, so this call always
                    // has a service.
                    activity.audioService.setPlaylist(activity.currentPlaylist);
                    activity.audioService.setPlayerType(0);
                }
                activity.updateSeekBar();
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.playbackTimer != null) {
                            activity.playbackTimer.start();
                        }
                    }
                }
            }
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Nothing saved could be loaded, so the playlist is rebuilt; expandPlaylist also shows
            // the refresh progress.
            activity.expandPlaylist();
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean updateService = true;
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist != null) {
                    if (!servicePlaylist.isSamePlaylist(activity.currentPlaylist)) {
                        updateService = false;
                    }
                }
            } else {
                updateService = false;
            }
            RepeatMode repeat = activity.getRepeatMode();
            PlaylistMode shuffle =
                    activity.getShuffleMode();
            Playlist p = Audio41447_PlaylistManager.getPlaylist();
            if (p != null) {
                activity.currentPlaylist = p;
                activity.currentPlaylist.setRepeatMode(repeat);
                activity.currentPlaylist.setPlaylistMode(shuffle);
                activity.attachPlaylist(activity.currentPlaylist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.currentPlaylist);
                    activity.audioService.setPlayerType(0);
                }
            }
            // Progress is hidden whether or not a playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41447.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String playlistStatusName =
                intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
            if (playlistStatusName != null) {
                // valueOf throws if the status extra is not a PlaylistStatus name; of the
                // statuses, only ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusName);
                switch (status) {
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
