/*
 * Binds the activity to the playback service and brings the two into step on connect. It stores
 * the service, updates the seek bar and paused display, and settles which playlist both sides use,
 * with the start position taken from the saved list index. It then optionally restores the list
 * position and playlist, and finally refreshes the controls.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection9 implements ServiceConnection {
   final Audio41440 activity;

   PlaybackServiceConnection9(Audio41440 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder, or this cast throws.
      ServiceBinder serviceBinder = (ServiceBinder)binder;
      activity.audioService = (AudioService)serviceBinder.getService();
      activity.serviceBound = true;
      activity.updateSeekBar();
      Audio41440.refreshPlaybackState();
      if(activity.audioService.getState() == PlaybackState.Paused) {
         Audio41440.showPausedState(activity);
      }

      if(activity.playlist != null && activity.audioService != null) {
         Playlist servicePlaylist = activity.audioService.getPlaylist();
         // When it is the same playlist, a non-empty service playlist replaces the activity's. A null
         // or empty one is replaced by the activity's playlist, and playback starts at the saved
         // index.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // When the playlists differ, nothing is changed here, and the service keeps playing
            // its own playlist.
            if(activity.playlist.isSamePlaylist(servicePlaylist)) {
               activity.playlist = servicePlaylist;
               activity.audioService.setPlayerType(0);
               AudioService service = activity.audioService;
               service.setStartPosition(Audio41440.getSavedListIndex());
               Audio41440.getSavedListIndex();
               PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
               if(adapter != null) {
                  // Points the list adapter at the service's playlist, so the list shows the same
                  // object the activity now holds.
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.setPlayerType(0);
            AudioService service = activity.audioService;
            service.setStartPosition(Audio41440.getSavedListIndex());
         }

         Audio41440.getSavedListIndex();
         // Restoring happens only when the activity asked for it and a playlist is present.
         if(activity.restoreOnConnect) {
            Audio41440.restoreListPosition(activity);
            Audio41440.restorePlaylist(activity);
         }
      }

      // Runs on every connect, whether or not a playlist was present.
      Audio41440.updateControls(activity);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the bound flag is cleared, and audioService keeps its last reference.
      this.activity.serviceBound = false;
   }
}
