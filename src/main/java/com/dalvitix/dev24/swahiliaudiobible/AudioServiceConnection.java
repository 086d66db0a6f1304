/*
 * Handles binding between Audio41424 and its playback service. On connect it stores the service,
 * marks the connection, refreshes the seek bar and playback views, and restarts the progress timer
 * if playback is paused. It then reconciles playlists: an empty service playlist receives the
 * activity's playlist, and a matching service playlist replaces the activity's and is pushed into
 * the list adapter. A pending sync flag triggers one position restore, and handleServiceBound runs
 * last. Disconnecting only clears the connected flag and leaves the service reference set.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio41424 audio;

    AudioServiceConnection(Audio41424 pAudio) {
        audio = pAudio;
    }

    @Override
    public void onServiceConnected(ComponentName pName, IBinder pServiceBinder) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)pServiceBinder).getService();
        audio.serviceConnected = true;

        audio.updateSeekBar();
        audio.updatePlaybackViews();

        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.startProgressTimer();
        }

        // Sync the activity's playlist with the one held by the service
        if (audio.playlist != null && audio.audioService != null) {
            // Get the playlist from the service
            Playlist tServicePlaylist = audio.audioService.getPlaylist();

            if (tServicePlaylist == null || tServicePlaylist.size() == 0) {
                // Service has an empty playlist, so hand it the activity's one
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                audio.audioService.setStartPosition(Audio41424.getSavedPlaylistIndex());
            } else {
                // When the tracks differ, each side keeps its own playlist and nothing is pushed
                // either way.
                if (audio.playlist.isSamePlaylist(tServicePlaylist)) {
                    // Same tracks, so adopt the service's playlist and update the adapter
                    audio.playlist = tServicePlaylist;
                    audio.audioService.setPlayerType(0);
                    audio.audioService.setStartPosition(Audio41424.getSavedPlaylistIndex());
                    Audio41424.getSavedPlaylistIndex();
                    PlaylistAdapter tAdapter = (PlaylistAdapter) audio.getListAdapter();
                    if (tAdapter != null) {
                        tAdapter.setPlaylist(tServicePlaylist);
                    }
                }
            }

            Audio41424.getSavedPlaylistIndex();
            // The flag is cleared before restoring, so one pending request causes one restore.
            if (audio.playlistSyncPending) {
                audio.clearPlaylistSyncPending();
                audio.restorePlaylistPosition();
            }
        }

        audio.handleServiceBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName pName) {
        audio.serviceConnected = false;
    }
}
