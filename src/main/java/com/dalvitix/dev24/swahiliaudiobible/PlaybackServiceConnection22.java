/*
 * Connects Audio41430 to the playback service. On connect it stores the service, refreshes the
 * seek bar and state, and starts the time blink if playback is paused. It then reconciles
 * playlists: an empty service gets this screen's playlist, and an equal one makes the screen adopt
 * the service's instance. Any pending first-track request is then played once, and the mode
 * indicators are updated last.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection22 implements ServiceConnection
{
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // A binder that is not a ServiceBinder causes a ClassCastException.
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceBound = true;

        player.updateSeekBar();
        player.refreshState();

        // getState is called on the service just stored, so a paused track shows a blinking time
        // as soon as the screen binds.
        if (player.audioService.getState() == PlaybackState.Paused)
        {
            Audio41430.startTimeBlink(player);

        }

        // Give the service this playlist if it has none, otherwise take over the service's playlist when they differ
        if ((player.playlist != null) && (player.audioService != null))
        {
            Playlist servicePlaylist = player.audioService.getPlaylist();

            // A null or zero-size service playlist counts as empty, and the service is then handed
            // this screen's playlist together with a start position.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.setPlayerType(0);
                player.audioService.setStartPosition(player.getStartPosition());
            }
            else
            {
                // When the service holds a different, non-empty playlist, neither side is changed
                // here.
                if (player.playlist.isSamePlaylist(servicePlaylist))
                {
                    // If it is the same playlist, this screen adopts the service's instance, and the
                    // adapter follows so the rows match playback.
                    player.playlist = servicePlaylist;
                    player.audioService.setPlayerType(0);
                    player.audioService.setStartPosition(player.getStartPosition());
                    player.getStartPosition();
                    PlaylistAdapter listAdapter = (PlaylistAdapter) player.getListAdapter();
                    if (listAdapter != null)
                    {
                        // Repointing the adapter keeps its rows on the same instance the service
                        // plays from.
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            player.getStartPosition();
            if (player.needsPlaylistSync)
            {
                // The play happens before clearPlaylistSync, so a pending request plays the first
                // track once per bind.
                Audio41430.playFirstTrack(player);
                Audio41430.clearPlaylistSync(player);
            }
        }
        // This runs even when the screen has no playlist.
        Audio41430.updateModeIndicators(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // Only the bound flag is cleared; the stored service reference is left as it is.
        player.serviceBound = false;
    }

    PlaybackServiceConnection22(Audio41430 audio41429)
    {
        player = audio41429;
    }

    final Audio41430 player;
}
