/*
 * Broadcast receiver for the playlist manager's answers to the LOAD, EXPAND and SAVE requests the
 * audio activity sends. A loaded or expanded playlist replaces the activity's own, has the stored
 * shuffle and repeat modes applied, and is reconciled with the service. The list and icons are
 * then redrawn. A missing saved playlist triggers an expansion. An expansion error only stops the
 * refresh spinner.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41444$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio41444 activity;

    public Audio41444$PlaylistManagerReceiver(final Audio41444 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // handOver is worked out before activity.playlist is replaced. It is true when a
            // service exists and either holds no playlist or holds one that isSamePlaylist matches
            // with the activity's previous playlist. A service on another playlist keeps it.
            boolean handOver;
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                handOver = false;
            }
            else {
                handOver = true;
            }
            // Modes come from the stored preferences, so they override whatever the loaded
            // playlist carried.
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlaylistMode shuffleMode = this.activity.getShuffleMode();
            final Playlist playlist = Audio41444_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateModeIcons();
                // Only the LOADED path writes the playlist back through the manager and refreshes
                // the seek bar.
                this.activity.savePlaylist();
                if (handOver) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.setPlayerType(0);
                }
                this.activity.updateSeekBar();
                // A service that is paused on this playlist gets the current-time blink back,
                // since the bar was just redrawn.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startPositionBlink();
                }
            }
        }
        else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing saved could be loaded, so the playlist is rebuilt from the track resources,
            // and the answer comes back as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        }
        else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same reconciliation as PLAYLIST_LOADED, except that nothing is saved here and the
            // seek bar is not touched.
            boolean handOver;
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                handOver = false;
            }
            else {
                handOver = true;
            }
            final RepeatMode repeatMode2 = this.activity.getRepeatMode();
            final PlaylistMode shuffleMode2 = this.activity.getShuffleMode();
            final Playlist playlist2 = Audio41444_PlaylistManager.getPlaylist();
            if (playlist2 != null) {
                this.activity.playlist = playlist2;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlaylistMode(shuffleMode2);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateModeIcons();
                if (handOver) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.setPlayerType(0);
                }
            }
            // The spinner is hidden even when the manager hands back no playlist.
            this.activity.hideRefreshSpinner();
        }
        else if (!"com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.dalvitix.dev24.swahiliaudiobible.Audio41444.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                switch (PlaylistStatus.valueOf(stringExtra)) {
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshSpinner();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
