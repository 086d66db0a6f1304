/*
 * Handles binding to the playback service. It stores the service, refreshes the seek bar and
 * playback state, then reconciles playlists: an empty service adopts the screen's playlist, while
 * a matching service playlist replaces the screen's list and the adapter's contents. It then
 * restores the list position when the screen asked for it and calls the screen's bound hook.
 * Disconnecting only clears the bound flag.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection41443 implements ServiceConnection {
	
	final Audio41443 audio;
	
	PlaybackServiceConnection41443(Audio41443 audio) {
		this.audio = audio;
	}

	@Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.refreshSeekBar();
        Audio41443.refreshPlaybackState();
        // Shows the paused state at once when the service was already paused at bind time.
        if (this.audio.audioService.getState() == PlaybackState.Paused)
        	Audio41443.showPausedState(this.audio);
        // Bring the service's playlist and this activity's playlist in line
        if (this.audio.playlist != null && this.audio.audioService != null) {
	        Playlist serviceList = this.audio.audioService.getPlaylist();
	        // A null or empty service playlist takes the screen's, with player type 0 and the
	        // saved start position.
	        if ((serviceList == null) || (serviceList.size() == 0)) {
	        	this.audio.audioService.setPlaylist(this.audio.playlist);
	        	this.audio.audioService.setPlayerType(0);
	        	this.audio.audioService.setStartPosition(Audio41443.getSavedPosition());
	        } else {
	        	// When it is the same, the service's playlist wins, and the activity and its adapter
	        	// switch to it.
	        	if (this.audio.playlist.isSamePlaylist(serviceList)) {
	        		this.audio.playlist = serviceList;
	 	        	this.audio.audioService.setPlayerType(0);
	 	        	this.audio.audioService.setStartPosition(Audio41443.getSavedPosition());
	 	        	Audio41443.getSavedPosition();
	 	            PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
	 	            if (adapter != null)
	 	            	adapter.setPlaylist(serviceList);
	       		}
	        }
        
 	        Audio41443.getSavedPosition();
            // Scrolling to the playing item and restoring list state happen only when
            // needsListRefresh is set.
            if (this.audio.needsListRefresh) {
            	Audio41443.scrollToNowPlaying(this.audio);
            	Audio41443.restoreListState(this.audio);
            }
        }

        Audio41443.onServiceBound(this.audio);
	}

	@Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
	}
}
