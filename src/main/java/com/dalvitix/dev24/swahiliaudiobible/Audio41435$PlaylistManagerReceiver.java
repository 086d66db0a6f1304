/*
 * Reacts to Audio41435_PlaylistManager broadcasts for the activity. A loaded or expanded playlist,
 * read from the manager, replaces currentPlaylist, takes the repeat and shuffle modes stored in
 * preferences, is matched to what the service is playing via syncServicePlaylist, and refreshes
 * the list and mode icons. A failed load starts an expand instead. Expanding shows the refresh
 * spinner, which PLAYLIST_EXPANDED and an ERROR_EXPANDING status hide.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41435$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio41435 activity;

    public Audio41435$PlaylistManagerReceiver(Audio41435 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before currentPlaylist is replaced: true when the service has no playlist
            // or one matching the old list, so the service then switches to the new object.
            boolean playerContainsOurPlaylist = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null) || activity.audioService
                            .getPlaylist().isSamePlaylist(
                                    activity.currentPlaylist));
            // The stored modes are reapplied to the new list so the user's latest choices hold.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist manager = Audio41435_PlaylistManager
                    .getPlaylist();
            if (manager != null) {
                activity.currentPlaylist = manager;
                activity.currentPlaylist.setRepeatMode(repeatMode);
                activity.currentPlaylist.setPlaylistMode(playlistMode);

                Audio41435.syncServicePlaylist(activity, activity.currentPlaylist);
                activity.refreshList(activity.getListView());
                Audio41435.updateModeIcons(activity);
                // Only the loaded path saves here; the expanded path relies on
                // SAVE_AFTER_EXPANDING set in expandPlaylist.
                activity.savePlaylist();

                if (playerContainsOurPlaylist) {
                    activity.audioService.setPlaylist(activity.currentPlaylist);
                    activity.audioService.setPlayerType(0);
                }

                activity.updateSeekBar();

                // The blink is restarted when the service sits paused on this playlist.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    Audio41435.startTimeBlink(activity);
                }

            }
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No usable saved playlist, so it is built from resources; the result arrives later as
            // PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {

            boolean playerContainsOurPlaylist = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist()
                            .isSamePlaylist(activity.currentPlaylist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist manager = Audio41435_PlaylistManager
                    .getPlaylist();
            if (manager != null) {
                activity.currentPlaylist = manager;
                activity.currentPlaylist.setRepeatMode(repeatMode);
                activity.currentPlaylist.setPlaylistMode(playlistMode);

                Audio41435.syncServicePlaylist(activity, activity.currentPlaylist);
                activity.refreshList(activity.getListView());
                Audio41435.updateModeIcons(activity);

                if (playerContainsOurPlaylist) {
                    activity.audioService.setPlaylist(activity.currentPlaylist);
                    activity.audioService.setPlayerType(0);
                }

            }

            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        } else if (!"com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.dalvitix.dev24.swahiliaudiobible.Audio41435.PlaylistManager.broadcast.ERROR"
                        .equals(action)) {
            // Only ERROR reaches here, PLAYLIST_SAVED is ignored; valueOf throws on an unknown
            // status name, and only ERROR_EXPANDING is handled.
            String status = intent
                    .getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus
                        .valueOf(status);
                switch (playlistStatus) {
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
