/*
 * Handles binding to the AudioService for Audio41428. It stores the service and refreshes the
 * playback controls, then either hands the screen's playlist to a service that has none or adopts
 * the service's playlist when it is the same one. finishServiceSetup runs at the end whatever the
 * playlist state. Disconnecting only lowers audioServiceBound and leaves audioService set.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
    final Audio41428 audio;

    PlaybackServiceConnection4(Audio41428 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.audioServiceBound = true;
        this.audio.updatePlaybackControls();
        Audio41428.updateProgressState();
        // Only a paused service triggers refreshPlayPauseState here.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio41428.refreshPlayPauseState(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            // If the service has no playlist or an empty one, the screen's playlist is installed
            // with player type 0 and the saved start position.
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.setPlayerType(0);
                this.audio.audioService.setStartPosition(Audio41428.getSavedPosition());
            } else if (this.audio.playlist.isSamePlaylist(playlist)) {
                this.audio.playlist = playlist;
                this.audio.audioService.setPlayerType(0);
                this.audio.audioService.setStartPosition(Audio41428.getSavedPosition());
                Audio41428.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio41428.getSavedPosition();
            // With playOnConnect set, startPendingRefresh runs and then finishPendingRefresh, in
            // that order.
            if (this.audio.playOnConnect) {
                Audio41428.startPendingRefresh(this.audio);
                Audio41428.finishPendingRefresh(this.audio);
            }
        }
        Audio41428.finishServiceSetup(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.audio.audioServiceBound = false;
    }
}
