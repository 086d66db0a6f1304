/*
 * Applies the playlist manager's results to the list screen. On LOADED or EXPANDED it takes the
 * manager's static playlist and reapplies the stored repeat and shuffle modes. It then syncs the
 * playlist with the service, rebinds the list and redraws the indicators. NOT_LOADED starts an
 * expansion, and an ERROR broadcast with status ERROR_EXPANDING hides the refresh spinner.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41446$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Audio41446 activity;
  
  public Audio41446$PlaylistManagerReceiver(Audio41446 paramAudio41446)
  {
    activity = paramAudio41446;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    
    if ("com.dalvitix.dev24.swahiliaudiobible.Audio41446.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Only hand the new playlist to the service if it had none or the same one
      boolean updateService = true;
      if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null)
          && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
        updateService = false;
      }
      // The modes are read before the field is replaced, so the new playlist takes the modes
      // stored in preferences.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlaylistMode playlistMode = activity.getShuffleMode();
      
      Playlist playlist = Audio41446_PlaylistManager.getPlaylist();
      if (playlist != null)
      {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.syncPlaylist(activity.playlist);
        activity.updateListAdapter(activity.getListView());
        activity.updateIndicators();
        // Only the loaded branch calls savePlaylist; the expand request built by expandPlaylist
        // carries SAVE_AFTER_EXPANDING instead.
        activity.savePlaylist();
        if (updateService)
        {
          // updateService was worked out from the service's playlist as it stood when the
          // broadcast arrived, before syncPlaylist ran.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.setPlayerType(0);
        }
        activity.updateSeekBar();
        // A paused service that is on this playlist starts the time blink again.
        if ((activity.audioService != null) && (activity.isPlaylistPlaying())
            && (activity.audioService.getState() == PlaybackState.Paused)) {
          activity.startTimeBlink();
        }
      }
    }
    else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41446.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // Nothing was loaded, so expandPlaylist asks the manager to build the playlist from the
      // resource arrays.
      activity.expandPlaylist();
    }
    else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41446.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      boolean updateService = true;
      if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null)
          && (!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))) {
        updateService = false;
      }
      RepeatMode repeatMode = activity.getRepeatMode();
      PlaylistMode playlistMode = activity.getShuffleMode();
      
      Playlist playlist = Audio41446_PlaylistManager.getPlaylist();
      if (playlist != null)
      {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.syncPlaylist(activity.playlist);
        activity.updateListAdapter(activity.getListView());
        activity.updateIndicators();
        if (updateService)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.setPlayerType(0);
        }
      }
      // The spinner is hidden even when the manager returned no playlist.
      activity.hideRefreshProgress();
    }
    else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41446.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusName = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
      if (statusName != null)
      {
        // A missing status is ignored, but an unknown status name makes valueOf throw.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status)
        {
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
