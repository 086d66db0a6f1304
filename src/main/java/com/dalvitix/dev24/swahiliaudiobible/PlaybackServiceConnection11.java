/*
 * Attaches the activity to the playback service when it binds. It stores the service, refreshes
 * the seek bar and controls, and starts the position blink if playback is paused. It then
 * reconciles the two playlists: an empty service playlist is replaced by the activity's, and an
 * equal one is adopted so that both sides share one instance. A disconnect only clears the bound
 * flag.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection11 implements ServiceConnection {

	final Audio41444 activity;
	
	PlaybackServiceConnection11(Audio41444 parenti) {
		activity = parenti;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		Audio41444.syncControls();
		PlaybackState state = activity.audioService.getState();
		if(state == PlaybackState.Paused) {
			activity.startPositionBlink();
		}
		if((activity.playlist != null) && (activity.audioService != null)) {
			Playlist playlist = activity.audioService.getPlaylist();
			// A null or empty service playlist takes the activity's playlist, player type 0 and a
			// start position from getPlaybackMode.
			if((playlist == null) || (playlist.size() == 0)) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.setPlayerType(0);
				activity.audioService.setStartPosition(Audio41444.getPlaybackMode());
			}
			else {
				// adopt the service's playlist instance when it holds the same tracks
				if(activity.playlist.isSamePlaylist(playlist)) {
					// Switching to the service's instance, and giving it to the adapter, keeps the
					// list and the service on one object. A different non-empty playlist is left
					// as it is.
					activity.playlist = playlist;
					activity.audioService.setPlayerType(0);
					activity.audioService.setStartPosition(Audio41444.getPlaybackMode());
					Audio41444.getPlaybackMode();
					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			}
			Audio41444.getPlaybackMode();
			// Only when pendingSync is set does this redraw the list and drop the local flag
			// cache.
			if(activity.pendingSync) {
				activity.refreshList(activity.getListView());
				activity.removeLocalFlagCache();
			}
		}
		activity.updateModeIcons();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}
}
