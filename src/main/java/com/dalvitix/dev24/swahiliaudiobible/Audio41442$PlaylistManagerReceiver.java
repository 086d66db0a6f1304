/*
 * Applies the results of the playlist manager service to Audio41442. A load or an expansion takes
 * the manager's current playlist, reapplies the stored shuffle and repeat modes, merges the
 * service's playing track through syncPlaylist and redraws the list. A failed load falls back to
 * expanding from the track resources, and an expansion that ends or fails hides the refresh
 * spinner. Whether the service gets the new playlist is decided before the activity's playlist is
 * replaced.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41442$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio41442 audio;
    
    public Audio41442$PlaylistManagerReceiver(Audio41442 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // was the previously playing track reloaded?
            
            boolean need_play = true;
     
            // need_play is false when no service is bound or when the service holds a different
            // playlist; it stays true when the service has no playlist or the same one. It is
            // computed against the old playlist, before the assignment below replaces it.
            if ((audio.audioService == null) ||
                ((audio.audioService.getPlaylist() != null) && ! audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)))
            {
                need_play = false;
            }
            
            Playlist loadedPlaylist;
            
            // Both modes are read from preferences and set on the loaded playlist, so the
            // indicators and the playlist agree.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlaylistMode playlistMode = audio.getPlaylistMode();
            
            loadedPlaylist = Audio41442_PlaylistManager.getCurrentPlaylist();
            
            if (loadedPlaylist != null)
            {
                audio.playlist = loadedPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlaylistMode(playlistMode);
                
                audio.syncPlaylist(audio.playlist);
                
                audio.updateList(audio.getListView());
                
                audio.refreshIndicators();
                
                audio.savePlaylist();
                
                // need_play being true means audioService is non-null, so the service is handed
                // the new object only when it had no playlist or was already on this one.
                if (need_play)
                {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.setPlayerType(0);
                }
                
                audio.updateSeekBar();
                
                // A paused service on this playlist has its progress timer stopped after the seek
                // bar refresh above.
                if ((audio.audioService != null) && audio.isPlaylistActive() &&
                    (audio.audioService.getState() == PlaybackState.Paused))
                {
                    audio.stopProgressTimer();
                }
            }
        }
        else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist could be used, so the playlist is rebuilt from the track
            // resources; the result comes back as PLAYLIST_EXPANDED.
            audio.expandPlaylist();
        }
        else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // was the previously playing track reloaded?
            
            boolean need_play = true;
     
            if ((audio.audioService == null) ||
                ((audio.audioService.getPlaylist() != null) && ! audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)))
            {
                need_play = false;
            }
            
            Playlist loadedPlaylist;
            
            RepeatMode repeatMode = audio.getRepeatMode();
            PlaylistMode playlistMode = audio.getPlaylistMode();
            
            loadedPlaylist = Audio41442_PlaylistManager.getCurrentPlaylist();
            
            if (loadedPlaylist != null)
            {
                audio.playlist = loadedPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlaylistMode(playlistMode);
                
                audio.syncPlaylist(audio.playlist);
                
                audio.updateList(audio.getListView());
                
                audio.refreshIndicators();
                
                if (need_play)
                {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.setPlayerType(0);
                }
            }
            
            // The spinner is hidden whether or not the manager produced a playlist.
            audio.hideRefreshProgress();
        }
        else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41442.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusString = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
            
            if (statusString != null)
            {
                // Only ERROR_EXPANDING hides the spinner; other statuses leave the screen as it
                // is. valueOf throws if the status string is not a PlaylistStatus name.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                
                switch (status)
                {
                case ERROR_EXPANDING:
                    audio.hideRefreshProgress();
                    break;
                    
                default:
                    break;
                }
            }
        }
    }
}
