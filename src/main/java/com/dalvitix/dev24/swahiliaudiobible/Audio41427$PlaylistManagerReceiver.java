/*
 * Applies the playlist manager's results to the Audio41427 screen. A loaded or expanded playlist
 * is taken from the manager's static slot, given the screen's stored repeat and shuffle modes,
 * matched to the service's current track by applyPlaylist and shown in the list; the service is
 * handed it when it holds no playlist or the same one. A failed load starts an expansion from the
 * resource arrays, and the end or failure of an expansion hides the refresh progress.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41427$PlaylistManagerReceiver extends BroadcastReceiver {
  private final Audio41427 activity;

  public Audio41427$PlaylistManagerReceiver(final Audio41427 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    if ("com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
      final Playlist newPlaylist = Audio41427_PlaylistManager.getPlaylist();
      // Evaluated before activity.playlist is replaced, so it compares the service against the old
      // playlist; false when no service is bound, true when the service holds no playlist.
      final boolean serviceShowingSamePlaylist = (activity.audioService != null)
          && ((activity.audioService.getPlaylist() == null)
          || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      // The modes come from the stored preferences, so whatever modes the loaded file carried are
      // overwritten by the screen's.
      final RepeatMode repeatMode = activity.getRepeatMode();
      final PlaylistMode playlistMode = activity.getPlaylistMode();

      if (newPlaylist != null) {
        activity.playlist = newPlaylist;

        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);

        Audio41427.applyPlaylist(activity, activity.playlist);
        activity.refreshListView(activity.getListView());
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        // The loaded playlist is written back through the manager; the expanded branch below skips
        // this because expandPlaylist already asks the manager to save after expanding.
        activity.savePlaylist();

        if (serviceShowingSamePlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.setPlayerType(0);
        }

        activity.updateSeekBar();

        // Matches the Paused broadcast: if the service is paused on this playlist, the current
        // time starts blinking again.
        if ((activity.audioService != null)
            && activity.isCurrentPlaylistPlaying()
            && (activity.audioService.getState() == PlaybackState.Paused)
            && (activity.seekTicker != null)) {
          activity.seekTicker.start();
        }
      }
    }
    else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // No saved playlist could be loaded, so one is built from the resource arrays;
      // expandPlaylist also shows the refresh progress.
      activity.expandPlaylist();
    }
    else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      final Playlist newPlaylist = Audio41427_PlaylistManager.getPlaylist();

      final boolean serviceShowingSamePlaylist = (activity.audioService != null)
          && ((activity.audioService.getPlaylist() == null)
          || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      final RepeatMode repeatMode = activity.getRepeatMode();
      final PlaylistMode playlistMode = activity.getPlaylistMode();

      if (newPlaylist != null) {
        activity.playlist = newPlaylist;

        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);

        Audio41427.applyPlaylist(activity, activity.playlist);
        activity.refreshListView(activity.getListView());
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());

        if (serviceShowingSamePlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.setPlayerType(0);
        }
      }

      // Runs even when the manager holds no playlist, ending the progress that expandPlaylist
      // showed.
      activity.hideRefreshProgress();
    }
    else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)) {
    }
    else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41427.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
      final String statusString = intent.getStringExtra(
          "com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");

      if (statusString != null) {
        // valueOf throws IllegalArgumentException if the status is not a PlaylistStatus name; only
        // ERROR_EXPANDING changes anything.
        final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);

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
