/*
 * Binds Audio41445 to the audio service. On connection it stores the service, refreshes the seek
 * bar and playback views, shows the paused state if needed, and reconciles playlists before
 * calling onServiceReady. An empty service receives the activity's list with the saved start
 * index, and a matching one replaces the activity's copy and feeds the list adapter.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {

	final Audio41445 audio;
	
	AudioServiceConnection4(Audio41445 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;

		audio.updateSeekBar();
		Audio41445.updatePlaybackViews();
		if (audio.audioService.getState() == PlaybackState.Paused) {
			Audio41445.showPausedState(audio);
		}
		
		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(0);
				audio.audioService.setStartPosition(Audio41445.getSavedPlaylistIndex());
			} else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
				audio.playlist = servicePlaylist;
				audio.audioService.setPlayerType(0);
				audio.audioService.setStartPosition(Audio41445.getSavedPlaylistIndex());
				Audio41445.getSavedPlaylistIndex();
				PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			Audio41445.getSavedPlaylistIndex();
			// When restoringListState is set, the list position and then the offset are restored
			// once the playlist is settled.
			if (audio.restoringListState) {
				Audio41445.restoreListPosition(audio);
				Audio41445.restoreListOffset(audio);
			}
		}
		
		Audio41445.onServiceReady(audio);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The service reference is kept; only serviceBound changes.
		audio.serviceBound = false;
	}
}
