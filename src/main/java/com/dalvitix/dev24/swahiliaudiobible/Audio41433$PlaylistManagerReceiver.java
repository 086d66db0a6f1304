/*
 * Applies the playlist manager's broadcasts to an Audio41433 screen. For a loaded or expanded
 * playlist it takes the manager's static current playlist, gives it the repeat and shuffle modes
 * stored by the activity, hands it to the audio service through syncServicePlaylist, and redraws
 * the list and mode indicators; only the loaded case saves it back. A failed load asks the
 * activity to expand the playlist, whose result comes back here as PLAYLIST_EXPANDED. An expansion
 * error only hides the refresh spinner.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41433$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio41433 activity;

	public Audio41433$PlaylistManagerReceiver(final Audio41433 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Actions that match none of the branches below pass through with no effect.
		final String action = intent.getAction();
		if ("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			boolean serviceHasList;
			// serviceHasList is worked out against the activity's old playlist, before it is
			// replaced. It is false when there is no service or the service holds a different
			// playlist, and true when the service holds none or an equivalent one. Only in the
			// true case is the service given the new list below.
			if ((activity.audioService == null)
					|| ((activity.audioService
							.getPlaylist() != null)
							&& !activity.audioService
									.getPlaylist()
									.isSamePlaylist(activity.playlist))) {
				serviceHasList = false;
			} else {
				serviceHasList = true;
			}
			// The modes come from the activity's preferences, so they override whatever modes the
			// loaded playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio41433_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio41433.syncServicePlaylist(activity, activity.playlist);
				Audio41433.refreshList(activity, activity.getListView());
				Audio41433.updateModeIndicators(activity);
				// Only this loaded branch saves; the expand request built by expandPlaylist
				// carries SAVE_AFTER_EXPANDING instead.
				activity.savePlaylist();
				if (serviceHasList) {
					activity.audioService
							.setPlaylist(
									activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				activity.updateSeekBar();
				// When the service is paused on this playlist, the time blink is restarted, as the
				// Paused state does in the service receiver.
				if ((activity.audioService != null) && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						Audio41433.startProgressBlink(activity);
					}
				}
			}
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved playlist could be loaded, so expand it.
			activity.expandPlaylist();
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean serviceHasList;
			if ((activity.audioService == null)
					|| ((activity.audioService
							.getPlaylist() != null)
							&& !activity.audioService
									.getPlaylist()
									.isSamePlaylist(activity.playlist))) {
				serviceHasList = false;
			} else {
				serviceHasList = true;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist pm = Audio41433_PlaylistManager
					.getCurrentPlaylist();
			if (pm != null) {
				activity.playlist = pm;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio41433.syncServicePlaylist(activity, activity.playlist);
				Audio41433.refreshList(activity, activity.getListView());
				Audio41433.updateModeIndicators(activity);
				if (serviceHasList) {
					activity.audioService
							.setPlaylist(
									activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			// The spinner is hidden even when no expanded playlist was available.
			activity.hideRefreshProgress();
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41433.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws if STATUS is not a PlaylistStatus name; of all statuses only
				// ERROR_EXPANDING has an effect here.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusStr);
				switch (playlistStatus) {

				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
