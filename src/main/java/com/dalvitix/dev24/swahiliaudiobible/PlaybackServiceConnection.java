/*
 * Receives the bound AudioService and stores it, with a connected flag, on the Audio41422
 * activity. It then refreshes the playback UI, reconciles the activity's playlist with the one the
 * service holds, and ends with finishServiceSetup.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles connection to {@link AudioService}.
 */
final class PlaybackServiceConnection implements ServiceConnection {

	private final Audio41422 audio;

	PlaybackServiceConnection(Audio41422 audio) {
		this.audio = audio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {

		AudioService audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		// The service is stored on the activity before any refresh runs, and the playlist sync
		// guard below reads it back through audio.audioService.
		audio.audioService = audioService;
		audio.serviceConnected = true;

		audio.refreshPlaybackUi();
		Audio41422.updateProgressState();
		// The play/pause state is refreshed here only when the service reports Paused.
		if (audioService.getState() == PlaybackState.Paused) {
			Audio41422.refreshPlayPauseState(audio);
		}

		// Sync the playlist with the service
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audioService.getPlaylist();
			// When the service's playlist is non-empty, the activity adopts it only if it is the
			// same playlist, and a different one is left alone. A null or empty service playlist
			// is replaced by the activity's own.
			if (playlist != null && playlist.size() != 0) {
				if (audio.playlist.isSamePlaylist(playlist)) {
					// The activity drops its own instance and holds the service's, which is also
					// handed to the adapter.
					audio.playlist = playlist;
					audioService.setPlayerType(0);
					audioService.setStartPosition(Audio41422.getSavedPosition());
					Audio41422.getSavedPosition();
					PlaylistAdapter adapter = (PlaylistAdapter) audio
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			} else {
				audioService.setPlaylist(audio.playlist);
				audioService.setPlayerType(0);
				audioService.setStartPosition(Audio41422.getSavedPosition());
			}
			Audio41422.getSavedPosition();
			// The pending refresh is started and then finished, in that order, only inside the
			// playlist guard.
			if (audio.needsInitialSelection) {
				Audio41422.startPendingRefresh(audio);
				Audio41422.finishPendingRefresh(audio);
			}
		}

		Audio41422.finishServiceSetup(audio);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared, so audio.audioService still points at the last service.
		audio.serviceConnected = false;
	}

}
