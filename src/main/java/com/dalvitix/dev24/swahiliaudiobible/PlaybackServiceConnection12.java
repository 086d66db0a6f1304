/*
 * Binds Audio41448 to the playback service and brings the two back into step. On connect it stores
 * the service, refreshes the seek bar and progress, then reconciles playlists: if the service
 * holds the same non-empty playlist, the screen adopts the service's instance; if the service's
 * playlist is null or empty, the screen's playlist is handed to it. Any pending playlist refresh
 * then runs, and service setup is finished. On disconnect only the connected mark is cleared.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection12 implements
ServiceConnection {
	
	final Audio41448 activity;
	
	PlaybackServiceConnection12(final Audio41448 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(
	final ComponentName serviceName, final IBinder service) {
		activity.audioService =
		(AudioService) ((ServiceBinder) service).getService();
		activity.serviceConnected = true;
		activity.updateSeekBar();
		final Audio41448 this0 = activity;
		Audio41448.updateProgressState();
		// Only a paused service triggers the play/pause redraw here.
		if (activity.audioService.getState() ==
		PlaybackState.Paused) {
			Audio41448.refreshPlayPauseState(activity);
		}
		// Restore the playlist if the audio service loses it
		if (activity.playlist != null
		&& activity.audioService != null) {
			final Playlist servicePlaylist =
			activity.audioService.getPlaylist();
			// A null or empty service playlist counts as lost. If the service plays a different
			// non-empty playlist, neither side is changed.
			if (servicePlaylist != null &&
			servicePlaylist.size() != 0) {
				// The service has a playlist
				if (activity.playlist.isSamePlaylist(
				servicePlaylist)) {
					// Screen, adapter and service now hold one playlist object, so later changes
					// to it are visible through all three.
					activity.playlist = servicePlaylist;
					activity.audioService.setPlayerType(0);
					final AudioService audioService =
					activity.audioService;
					final Audio41448 this2 =
					activity;
					audioService.setStartPosition(
					Audio41448.getSavedPosition());
					final Audio41448 this3 =
					activity;
					Audio41448.getSavedPosition();
					final PlaylistAdapter adapter =
					(PlaylistAdapter) activity
					.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(
						servicePlaylist);
					}
				}
			} else {
				// The service lost its playlist
				activity.audioService.setPlaylist(
				activity.playlist);
				activity.audioService.setPlayerType(0);
				final AudioService audioService =
				activity.audioService;
				final Audio41448 this2 = activity;
				audioService.setStartPosition(
				Audio41448.getSavedPosition());
			}
			final Audio41448 this1 = activity;
			Audio41448.getSavedPosition();
			// A refresh requested before the connection existed runs now, started and then
			// finished in that order.
			if (activity.playlistPending) {
				Audio41448.startPendingRefresh(activity);
				Audio41448.finishPendingRefresh(activity);
			}
		}
		// Runs on every connect, even when the screen has no playlist.
		Audio41448.finishServiceSetup(activity);
	}
	
	@Override
	public final void onServiceDisconnected(
	final ComponentName serviceName) {
		// audioService is not cleared, so only serviceConnected shows that the binding is gone.
		activity.serviceConnected = false;
	}
}
