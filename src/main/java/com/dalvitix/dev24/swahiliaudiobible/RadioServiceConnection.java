package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles the connection of {@link Radio62277} to {@link AudioService}.
 */
final class RadioServiceConnection implements ServiceConnection {

	private final Radio62277 radio;

	RadioServiceConnection(Radio62277 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {

		// The binder must be a ServiceBinder wrapping an AudioService.
		AudioService audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		radio.audioService = audioService;
		radio.serviceBound = true;

		// Sync the playlist with the service
		if (radio.playlist != null) {
			Playlist playlist = audioService.getPlaylist();
			// A service with a non-empty playlist keeps it; the activity adopts that instance only
			// when it is the same playlist.
			if (playlist != null && playlist.size() != 0) {
				if (radio.playlist.isSamePlaylist(playlist)) {
					radio.playlist = playlist;
					audioService.setPlayerType(3);
					PlaylistAdapter adapter = (PlaylistAdapter) radio
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			} else {
				// A null or empty service playlist is replaced by the activity's.
				audioService.setPlaylist(radio.playlist);
				audioService.setPlayerType(3);
			}
		}

		// Update UI for the current state
		radio.updateNowPlayingUi();
		// A paused player blinks the time, as the playlist receiver does.
		if (radio.isPlayingCurrentPlaylist()
				&& audioService.getState() == PlaybackState.Paused
				&& radio.updateTimer != null) {
			radio.updateTimer.start();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		radio.serviceBound = false;
	}

}
