/*
 * Connects the Audio41435 activity to AudioService once the binding completes. It stores the
 * service, marks it bound, refreshes the seek bar and mode icons, and reconciles the two
 * playlists. If the service holds a non-empty playlist equal to the shown one, the activity adopts
 * the service's instance; if the service holds none, it is given the activity's. Disconnection
 * only clears serviceBound.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
   final Audio41435 audio;

   AudioServiceConnection2(Audio41435 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be the ServiceBinder that AudioService returns; any other binder makes
      // this cast throw.
      this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.audio.serviceBound = true;
      this.audio.updateSeekBar();
      // A service that is already paused makes the elapsed time blink right away.
      if(this.audio.audioService.getState() == PlaybackState.Paused) {
         Audio41435.startTimeBlink(this.audio);
      }

      if(this.audio.currentPlaylist != null && this.audio.audioService != null) {
         Playlist servicePlaylist = this.audio.audioService.getPlaylist();
         // If the service's playlist is non-empty but not the shown one, neither side's playlist
         // is changed.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // Take over the service's playlist when it is the shown one
            if(this.audio.currentPlaylist.isSamePlaylist(servicePlaylist)) {
               this.audio.currentPlaylist = servicePlaylist;
               this.audio.audioService.setPlayerType(0);
               this.audio.audioService.setStartPosition(0);
               PlaylistAdapter listAdapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // A null or empty service playlist is replaced by the activity's, starting from
            // position 0.
            this.audio.audioService.setPlaylist(this.audio.currentPlaylist);
            this.audio.audioService.setPlayerType(0);
            this.audio.audioService.setStartPosition(0);
         }

         // The pending list refresh runs once; clearing the flag makes later connections skip it.
         if(this.audio.needsListSync) {
            this.audio.refreshList(this.audio.getListView());
            this.audio.needsListSync = false;
         }
      }

      // This runs even when the activity has no playlist.
      Audio41435.updateModeIcons(this.audio);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.audio.serviceBound = false;
   }
}
