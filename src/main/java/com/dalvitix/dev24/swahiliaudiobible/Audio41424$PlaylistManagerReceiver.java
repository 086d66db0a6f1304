/*
 * Applies the playlist manager's results to the activity. After a load or an expansion it takes
 * the manager's current playlist, reapplies the stored repeat and shuffle modes, syncs it with the
 * audio service and rebinds the list. A failed load falls back to expanding the playlist from
 * resources. An expansion error only hides the refresh spinner. Whether the service is handed the
 * new playlist is decided before activity.playlist is replaced, so the check compares the service
 * with the previous playlist.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41424$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio41424 activity;

	public Audio41424$PlaylistManagerReceiver(final Audio41424 audioActivity) {
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Audio41424 audioActivity = activity;
		String action = intent.getAction();

		if ("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided first, against the activity's old playlist, because the playlist field is
			// overwritten below.
			boolean updatePlaylist = false;

			// Only update the service if it is not playing a different playlist
			if (audioActivity.audioService != null) {
				// A service with no playlist has nothing to interrupt; otherwise the new playlist
				// replaces the service's only if it has the same identity.
				if ((audioActivity.audioService.getPlaylist() == null) || audioActivity.audioService.getPlaylist().isSamePlaylist(audioActivity.playlist)) {
					updatePlaylist = true;
				}
			}

			// Both modes are read before the playlist is replaced, so any fallback inside these
			// getters uses the old playlist.
			RepeatMode repeatMode = audioActivity.getRepeatMode();
			PlaylistMode playlistMode = audioActivity.getPlaylistMode();
			// A null result leaves everything unchanged, with no rebind and no save.
			Playlist loadedPlaylist = Audio41424_PlaylistManager.getCurrentPlaylist();

			if (loadedPlaylist != null) {
				audioActivity.playlist = loadedPlaylist;
				audioActivity.playlist.setRepeatMode(repeatMode);
				audioActivity.playlist.setPlaylistMode(playlistMode);

				// Try to update the audio object with the loaded playlist
				audioActivity.syncServicePlaylist(audioActivity.playlist);

				// This rebind also consumes playlistSyncPending, which may start track 0.
				audioActivity.bindListAdapter(audioActivity.getListView());
				audioActivity.updateShuffleIndicator(audioActivity.getPlaylistMode());
				audioActivity.updateRepeatIndicator(audioActivity.getRepeatMode());
				// Writes the loaded playlist back, now carrying the reapplied modes.
				audioActivity.savePlaylist();

				// updatePlaylist can only be true when audioService was non-null at the check
				// above.
				if (updatePlaylist) {
					audioActivity.audioService.setPlaylist(audioActivity.playlist);
					audioActivity.audioService.setStartPosition(0);
				}

				// The seek bar is refreshed after the service may have received the new playlist.
				audioActivity.updateSeekBar();

				if (audioActivity.audioService != null) {
					// A paused service playing this playlist resumes the blinking time label that
					// a new seek bar setup does not start.
					if (audioActivity.isPlayingPlaylist() && (audioActivity.audioService.getState() == PlaybackState.Paused)) {
						audioActivity.startProgressTimer();
					}
				}
			}
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Playlist was not loaded so update it
			audioActivity.expandPlaylist();
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same check as the loaded branch. Here nothing is saved, because the expansion
			// request already asks for a save, and the seek bar is left alone.
			boolean updatePlaylist = false;

			// Only update the service if it is not playing a different playlist
			if (audioActivity.audioService != null) {
				if ((audioActivity.audioService.getPlaylist() == null) || audioActivity.audioService.getPlaylist().isSamePlaylist(audioActivity.playlist)) {
					updatePlaylist = true;
				}
			}

			RepeatMode repeatMode = audioActivity.getRepeatMode();
			PlaylistMode playlistMode = audioActivity.getPlaylistMode();
			Playlist loadedPlaylist = Audio41424_PlaylistManager.getCurrentPlaylist();

			if (loadedPlaylist != null) {
				audioActivity.playlist = loadedPlaylist;
				audioActivity.playlist.setRepeatMode(repeatMode);
				audioActivity.playlist.setPlaylistMode(playlistMode);

				audioActivity.syncServicePlaylist(audioActivity.playlist);

				audioActivity.bindListAdapter(audioActivity.getListView());
				audioActivity.updateShuffleIndicator(audioActivity.getPlaylistMode());
				audioActivity.updateRepeatIndicator(audioActivity.getRepeatMode());

				if (updatePlaylist) {
					audioActivity.audioService.setPlaylist(audioActivity.playlist);
					audioActivity.audioService.setStartPosition(0);
				}
			}

			// The spinner is hidden even when no playlist came back.
			audioActivity.hideRefreshProgress();
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41424.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The STATUS extra holds a PlaylistStatus name; valueOf throws on a name it does not
			// know.
			String message = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");

			if (message != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(message);

				switch (status) {
				// Only an expansion error changes the UI; every other status is ignored.
				case ERROR_EXPANDING:
					audioActivity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
