/*
 * Connects the player screen to the bound audio service. On connect it stores the service, sets
 * the connected flag and refreshes the seek bar and player UI. It then reconciles playlists: a
 * matching non-empty service playlist replaces the screen's, and a null or empty one receives the
 * screen's playlist. It then calls onAudioServiceReady. On disconnect only the flag is cleared.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
   final Audio41436 audio;

   AudioServiceConnection3(Audio41436 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.audio.serviceConnected = true;
      this.audio.updateSeekBar();
      Audio41436.refreshPlayerUi();
      // While the service is paused the ticker is stopped, so the seek bar keeps the position that
      // updateSeekBar just set.
      if(this.audio.audioService.getState() == PlaybackState.Paused) {
         this.audio.progressTicker.stop();
      }

      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist servicePlaylist = this.audio.audioService.getPlaylist();
         // A non-empty service playlist that differs from the shown one leaves both sides
         // unchanged. Only a null or empty one gets the screen's playlist, player type and start
         // position.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // Take over the service's playlist when it is the shown one
            if(this.audio.playlist.isSamePlaylist(servicePlaylist)) {
               // From here on the screen and its adapter hold the service's playlist object
               // instead of their own.
               this.audio.playlist = servicePlaylist;
               this.audio.audioService.setPlayerType(0);
               this.audio.audioService.setStartPosition(Audio41436.getStartItem());
               Audio41436.getStartItem();
               PlaylistAdapter listAdapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.setPlayerType(0);
            this.audio.audioService.setStartPosition(Audio41436.getStartItem());
         }

         Audio41436.getStartItem();
         // A selection restore requested before the connection is applied once the playlist is
         // settled, then cleared so it runs only once.
         if(this.audio.restoreSelectionPending) {
            this.audio.updateList(this.audio.getListView());
            this.audio.restoreSelectionPending = false;
         }
      }

      this.audio.onAudioServiceReady();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The audioService reference is left in place; only the flag changes.
      this.audio.serviceConnected = false;
   }
}
