/*
 * On connect, stores the AudioService in Audio41427, marks it bound and refreshes the seek bar and
 * paused display. It then reconciles the activity's playlist with the service's, and finally calls
 * onServiceReady. Disconnect only clears isServiceBound.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {

	final Audio41427 audio;
	
	PlaybackServiceConnection3(Audio41427 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder)service).getService();
		audio.isServiceBound = true;
		audio.updateSeekBar();
		Audio41427.refreshPlaybackState();
		if (audio.audioService.getState() == PlaybackState.Paused) {
			Audio41427.showPausedState(audio);
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			// A service with no or an empty playlist adopts the activity's list, with player type
			// 0 and the saved list position.
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(0);
				audio.audioService.setStartPosition(Audio41427.getListPosition());
			} else if (audio.playlist.isSamePlaylist(playlist)) {
				audio.playlist = playlist;
				audio.audioService.setPlayerType(0);
				audio.audioService.setStartPosition(Audio41427.getListPosition());
				Audio41427.getListPosition();
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			Audio41427.getListPosition();
			// Restores the list and track list only when a restore is pending.
			if (audio.pendingListRestore) {
				Audio41427.restoreListState(audio);
				Audio41427.restoreTrackList(audio);
			}
		}
		Audio41427.onServiceReady(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService still holds the old reference.
		audio.isServiceBound = false;
	}
}
