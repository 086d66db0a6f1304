/*
 * Reacts to the playlist manager's broadcasts for an Audio41443 screen. On a loaded or expanded
 * result it takes the manager's current playlist and applies the stored repeat and shuffle modes.
 * It then pushes the playlist to the list and the indicators, and to the service when the service
 * was already on this screen's list. A failed load starts an expansion from the resource arrays,
 * and an expanding error stops the refresh spinner.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41443$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio41443 activity;

   public Audio41443$PlaylistManagerReceiver(Audio41443 activity) {
      super();

      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if ("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // This is worked out before the playlist field is replaced, because afterwards the
         // comparison would be against the new object. A service with no playlist counts as
         // playing this one. A missing service gives false, which also keeps the later setPlaylist
         // call from running without a service.
         boolean playingPlaylist = (activity.audioService != null &&
               (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
         final RepeatMode repeatMode = activity.getRepeatMode();
         final PlaylistMode playlistMode = activity.getPlaylistMode();

         // The manager holds its result in a static slot. If that slot is null nothing changes and
         // the previous playlist stays.
         Playlist playlist = Audio41443_PlaylistManager.getCurrentPlaylist();

         if (playlist != null) {
            activity.playlist = playlist;
            // Apply repeat mode and playlist mode from settings
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            // The stored modes are applied before the service and the list receive the playlist.
            activity.updateServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
            activity.updateShuffleIndicator(activity.getPlaylistMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
            // Only a loaded playlist is saved here; an expansion asks the manager to save after
            // expanding.
            activity.savePlaylist();
            if (playingPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.setPlayerType(0);
            }
            activity.refreshSeekBar();
            // The blinking time display is restarted when the service is paused on this playlist.
            if (activity.audioService != null && activity.isPlayingPlaylist()) {
               if (activity.audioService.getState() == PlaybackState.Paused) {
                  if (activity.progressHelper != null) {
                     activity.progressHelper.start();
                  }
               }
            }
         }
      } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // With no usable saved copy, the playlist is rebuilt from the resource arrays.
         activity.expandPlaylist();
      } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean playingPlaylist = (activity.audioService != null &&
               (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
         final RepeatMode repeatMode = activity.getRepeatMode();
         final PlaylistMode playlistMode = activity.getPlaylistMode();

         Playlist playlist = Audio41443_PlaylistManager.getCurrentPlaylist();

         if (playlist != null) {
            activity.playlist = playlist;
            // Apply repeat mode and playlist mode from settings
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.updateServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
            activity.updateShuffleIndicator(activity.getPlaylistMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
            if (playingPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.setPlayerType(0);
            }
         }
         // The spinner is hidden even when no playlist came back.
         activity.hideRefreshProgress();
      } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41443.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusString = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
         PlaylistStatus status;

         if (statusString != null) {
            // valueOf throws on an unknown status name. Only ERROR_EXPANDING changes the screen.
            status = PlaylistStatus.valueOf(statusString);
            switch (status) {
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
