/*
 * Binds Audio41446 to the audio service. On connection it stores the service, refreshes the seek
 * bar and playback views, starts the time blink when playback is paused, and reconciles playlists.
 * An empty service takes the activity's playlist, and a matching one replaces the activity's copy
 * so both share one instance.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltAudioServiceConnection implements ServiceConnection {

	final Audio41446 audio;
	
	AltAudioServiceConnection(Audio41446 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;

		audio.updateSeekBar();
		Audio41446.updatePlaybackViews();
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.startTimeBlink();
		}
		
		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// A null or empty service playlist means nothing is loaded, so the activity's list is
			// handed over with the saved index as the start position.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(0);
				audio.audioService.setStartPosition(Audio41446.getSavedPlaylistIndex());
			} else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
				audio.playlist = servicePlaylist;
				audio.audioService.setPlayerType(0);
				audio.audioService.setStartPosition(Audio41446.getSavedPlaylistIndex());
				Audio41446.getSavedPlaylistIndex();
				PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			Audio41446.getSavedPlaylistIndex();
			if (audio.pendingListSync) {
				audio.updateListAdapter(audio.getListView());
				Audio41446.restoreListOffset(audio);
			}
		}
		
		audio.updateIndicators();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.serviceBound = false;
	}
}
