/*
 * Connects Audio41447 to its AudioService. On connect it stores the service, marks it bound and
 * refreshes the seek bar, progress and play/pause state. If the screen has a playlist, it
 * reconciles it with the service: a non-empty service playlist with the same identifier is adopted
 * by the screen and its adapter, and a missing or empty one is replaced by the screen's playlist.
 * Both cases set player type 0 and the saved start position. On disconnect only the bound flag
 * changes.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements
ServiceConnection {
	
	final Audio41447 activity;
	
	PlayerServiceConnection(final Audio41447 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(
	final ComponentName serviceName, final IBinder service) {
		// The cast holds only for a ServiceBinder; any other binder throws ClassCastException.
		activity.audioService =
		(AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		final Audio41447 this0 = activity;
		Audio41447.updateProgressState();
		if (activity.audioService.getState() ==
		PlaybackState.Paused) {
			Audio41447.refreshPlayPauseState(activity);
		}
		// Restore the playlist if the audio service loses it
		if (activity.currentPlaylist != null
		&& activity.audioService != null) {
			final Playlist servicePlaylist =
			activity.audioService.getPlaylist();
			if (servicePlaylist != null &&
			servicePlaylist.size() != 0) {
				// The service has a playlist
				if (activity.currentPlaylist.isSamePlaylist(
				servicePlaylist)) {
					// Adopting the service's object puts screen, adapter and service on one
					// instance, so the current index the service moves is the one the adapter
					// shows in bold.
					activity.currentPlaylist = servicePlaylist;
					activity.audioService.setPlayerType(0);
					final AudioService audioService =
					activity.audioService;
					final Audio41447 this2 =
					activity;
					audioService.setStartPosition(
					Audio41447.getSavedPosition());
					final Audio41447 this3 =
					activity;
					Audio41447.getSavedPosition();
					final PlaylistAdapter adapter =
					(PlaylistAdapter) activity
					.getListAdapter();
					// getListAdapter can be null before the list is set; the cast assumes a
					// PlaylistAdapter.
					if (adapter != null) {
						adapter.setPlaylist(
						servicePlaylist);
					}
				}
			} else {
				// The service lost its playlist
				activity.audioService.setPlaylist(
				activity.currentPlaylist);
				activity.audioService.setPlayerType(0);
				final AudioService audioService =
				activity.audioService;
				final Audio41447 this2 = activity;
				audioService.setStartPosition(
				Audio41447.getSavedPosition());
			}
			final Audio41447 this1 = activity;
			Audio41447.getSavedPosition();
			// pendingAutoPlay is one-shot: it is cleared right after the list view update, so a
			// later reconnect does not repeat it.
			if (activity.pendingAutoPlay) {
				activity.updatePlaylistView(activity.getListView());
				activity.pendingAutoPlay = false;
			}
		}
		// Runs on every connect, whether or not a playlist was reconciled.
		Audio41447.finishServiceSetup(activity);
	}
	
	@Override
	public final void onServiceDisconnected(
	final ComponentName serviceName) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
