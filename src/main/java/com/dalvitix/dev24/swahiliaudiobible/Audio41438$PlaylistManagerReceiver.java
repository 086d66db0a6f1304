/*
 * Turns playlist-manager broadcasts into updates of the Audio41438 activity it is built with. On a
 * loaded or expanded notice it takes the manager's static current playlist, reapplies the
 * activity's shuffle and repeat modes, and hands the playlist to the service. It then refreshes
 * the list and the mode icons; a loaded playlist is also saved again. A not-loaded notice makes
 * the activity expand the playlist from its resource arrays, and an ERROR_EXPANDING status hides
 * the refresh spinner.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41438$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio41438 audio;

    public Audio41438$PlaylistManagerReceiver(Audio41438 audio41438)
    {
        super();
        this.audio = audio41438;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Playlist newPlaylist;
        RepeatMode repeatMode;
        PlaylistMode playlistMode;
        // Each action is compared with the literal first, so a null action matches no branch and
        // nothing happens.
        String action = intent.getAction();
        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41438.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // The service gets the new playlist too if it has none or the same one.
            boolean playlistWasPlaying = audio.audioService != null && (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
            // The modes are read before the playlist is replaced and then set on the new one. A
            // playlist read back by the manager therefore keeps the shuffle and repeat choice the
            // user has now.
            repeatMode = audio.getRepeatMode();
            playlistMode = audio.getPlaylistMode();
            newPlaylist = Audio41438_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                audio.playlist = newPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlaylistMode(playlistMode);
                // applyPlaylist may carry the service's current track and playback state into the
                // new playlist; it returns early when the service holds an unrelated playlist.
                Audio41438.applyPlaylist(audio, audio.playlist);
                Audio41438.refreshListView(audio, audio.getListView());
                Audio41438.updateModeIcons(audio);
                // Sets the playlist as the manager's current one again and asks the manager to
                // write it to the JSON file.
                audio.savePlaylistFile();
                if (playlistWasPlaying)
                {
                    audio.audioService.setPlaylist(audio.playlist);
                    // Player type 0 is the same value the activity passes everywhere it hands a
                    // playlist to the service.
                    audio.audioService.setPlayerType(0);
                }
                Audio41438.shouldUpdateControls();
                audio.updateSeekBar();
                Audio41438.shouldLogPosition();
                // A paused service playing this list makes the current time blink, as it would
                // after pressing pause.
                if (audio.audioService != null && audio.isPlayingPlaylist() && audio.audioService.getState() == PlaybackState.Paused)
                {
                    Audio41438.startBlinking(audio);
                }
                Audio41438.shouldLogCacheEvents();
            }
        } else
        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41438.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // With no usable saved playlist, the list is rebuilt from the resource arrays;
            // expandPlaylist also shows the progress spinner.
            audio.expandPlaylist();
        } else
        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41438.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean playlistWasPlaying = audio.audioService != null && (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
            repeatMode = audio.getRepeatMode();
            playlistMode = audio.getPlaylistMode();
            newPlaylist = Audio41438_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                audio.playlist = newPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlaylistMode(playlistMode);
                Audio41438.applyPlaylist(audio, audio.playlist);
                Audio41438.refreshListView(audio, audio.getListView());
                Audio41438.updateModeIcons(audio);
                if (playlistWasPlaying)
                {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.setPlayerType(0);
                }
                Audio41438.shouldLogCacheEvents();
            }
            // The spinner is hidden even when the manager has no current playlist, so it cannot
            // stay stuck.
            audio.hideProgressAction();
        } else
        if (!"com.dalvitix.dev24.swahiliaudiobible.Audio41438.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.dalvitix.dev24.swahiliaudiobible.Audio41438.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String playlistStatus = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
            if (playlistStatus != null)
            {
                // valueOf throws IllegalArgumentException if the extra names no PlaylistStatus
                // constant.
                switch (PlaylistStatus.valueOf(playlistStatus))
                {
                    case ERROR_EXPANDING:
                        audio.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
