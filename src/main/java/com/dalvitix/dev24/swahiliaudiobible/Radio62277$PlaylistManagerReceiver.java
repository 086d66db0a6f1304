/*
 * Applies the playlist manager's results to Radio62277. A loaded or expanded result adopts the
 * playlist the manager published in its static slot, forces repeat off, reapplies the activity's
 * playlist mode, passes it to the service and rebinds the list. A load result also saves the
 * playlist, while an expand result clears the refresh spinner. A missing saved playlist starts an
 * expansion, whose result comes back through this receiver, and an expand error only clears the
 * spinner.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager broadcasts and adopts loaded or expanded playlists.
 */
public class Radio62277$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio62277 radio;

	public Radio62277$PlaylistManagerReceiver(Radio62277 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean restartPlaying = true;
		String action = intent.getAction();
		if ("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Only hand the new playlist to the service if it has none or is playing this one
			if (radio.audioService == null
					|| radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
				// restartPlaying stays true only when the service exists, so the setPlaylist calls
				// below never run on a null service. A service with no playlist keeps it true; one
				// holding a different playlist clears it.
				restartPlaying = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			// A null from the manager's static slot leaves the activity's playlist and list
			// unchanged.
			final Playlist tmpPlaylist = Radio62277_PlaylistManager.getCurrentPlaylist();
			if (tmpPlaylist != null) {
				radio.playlist = tmpPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.updateServicePlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				radio.savePlaylist();
				if (restartPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.setPlayerType(3);
				}
				radio.updateNowPlayingUi();
				// Restarts the update timer when the service is paused on this playlist, matching
				// the Paused handling in the audio service receiver.
				if (radio.audioService != null && radio.isPlayingCurrentPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					if (radio.updateTimer != null) {
						radio.updateTimer.start();
					}
				}
			}
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist; expand it now
			radio.expandPlaylist();
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (radio.audioService == null
					|| radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
				restartPlaying = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			final Playlist tmpPlaylist = Radio62277_PlaylistManager.getCurrentPlaylist();
			if (tmpPlaylist != null) {
				radio.playlist = tmpPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.updateServicePlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				if (restartPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.setPlayerType(3);
				}
			}
			// Clears the spinner even when the manager published no playlist.
			radio.hideRefreshProgress();
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Radio62277.PlaylistManager.broadcast.ERROR".equals(action)) {
			String state = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
			if (state != null) {
				// valueOf throws on a STATUS name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(state);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}

}
