package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the activity and reconciles the activity's playlist with the one the
 * service holds.
 */
final class AudioServiceConnection41437 implements ServiceConnection {
    final Audio41437 audio;

    AudioServiceConnection41437(final Audio41437 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder is taken to be a ServiceBinder whose service is an AudioService.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.bound = true;

        /* Update seek bar */
        Audio41437.shouldUpdateControls();

        /* Update UI for current state */
        audio.updateControls();
        // Only a paused service switches the control to the play button.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio41437.showPlayPause(audio, false);
        }

        if (audio.playlist != null && audio.audioService != null) {
            final Playlist newPlaylist = audio.audioService.getPlaylist();

            // A missing or empty service playlist is replaced by the activity's playlist, and the
            // selected track starts from position 0.
            if (newPlaylist == null || newPlaylist.size() == 0) {
                /* Service has no playlist, assign and set up to play current track */
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                audio.audioService.setStartPosition(audio.getTrackNumber());
            } else if (audio.playlist.isSamePlaylist(newPlaylist)) {
                // When it is the same playlist, the service's instance wins, and the adapter is pointed
                // at it so the rows match playback.
                audio.playlist = newPlaylist;

                /* Playlist selection has changed, set up to play selected track */
                audio.audioService.setPlayerType(0);
                audio.audioService.setStartPosition(audio.getTrackNumber());
                audio.getTrackNumber();

                /* Set new playlist */
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(audio.playlist);
                }
            }

            audio.getTrackNumber();

            if (audio.pendingSync) {
                /* Select track */
                Audio41437.refreshListView(audio, audio.getListView());

                /* Jump to playing track */
                Audio41437.clearPendingSync(audio);
            }
        }

        // The stored shuffle and repeat modes show on every connect.
        Audio41437.updateModeIcons(audio);

        // The refresh task starts only after the service fields are set, so it can read the
        // current item.
        audio.startPlaylistRefreshTask();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the connected flag drops here, and the audioService field keeps its reference.
        audio.bound = false;
    }
}
