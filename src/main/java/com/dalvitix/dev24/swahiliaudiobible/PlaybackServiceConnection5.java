/*
 * Connects Audio41429 to the playback service. On connect it stores the service, updates the seek
 * bar and state, and starts the progress ticker when playback is paused. It then reconciles the
 * screen's playlist with the service's: an empty service receives the screen's list, and an equal
 * list makes the screen and adapter use the service's instance. A pending list refresh runs next,
 * and onServiceReady always runs last.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection5 implements ServiceConnection
{
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // This cast throws ClassCastException unless the binder is a ServiceBinder.
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceBound = true;

        player.updateSeekBar();
        player.refreshState();

        // The ticker is started only for the Paused state on connect.
        if (player.audioService.getState() == PlaybackState.Paused)
        {
            player.startProgressTicker();

        }

        // Give the service this playlist if it has none, otherwise take over the service's playlist when they differ
        if ((player.playlist != null) && (player.audioService != null))
        {
            Playlist servicePlaylist = player.audioService.getPlaylist();

            // A service playlist that is null or has size 0 is replaced by the screen's own, with
            // player type and start position set alongside.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.setPlayerType(0);
                player.audioService.setStartPosition(player.getStartPosition());
            }
            else
            {
                // If the service's non-empty playlist is not the same playlist, this branch leaves
                // both playlists untouched.
                if (player.playlist.isSamePlaylist(servicePlaylist))
                {
                    // When it is the same playlist, the service's instance wins and the adapter is
                    // repointed so the rows match what plays.
                    player.playlist = servicePlaylist;
                    player.audioService.setPlayerType(0);
                    player.audioService.setStartPosition(player.getStartPosition());
                    player.getStartPosition();
                    PlaylistAdapter listAdapter = (PlaylistAdapter) player.getListAdapter();
                    if (listAdapter != null)
                    {
                        // Pointing the adapter at the service's instance keeps the rows in step
                        // with playback.
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            player.getStartPosition();
            if (player.needsListRefresh)
            {
                // The sync runs before the view refresh, so the view shows the synced state.
                player.syncPlaylistState();
                player.refreshPlaylistView();
            }
        }
        // onServiceReady runs on every connect, with or without a playlist.
        player.onServiceReady();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // Disconnect only clears serviceBound; audioService keeps its last value.
        player.serviceBound = false;
    }

    PlaybackServiceConnection5(Audio41429 audio41429)
    {
        player = audio41429;
    }

    final Audio41429 player;
}
