/*
 * Applies the playlist manager service's broadcasts to the audio screen. A loaded or expanded
 * playlist is taken from the manager's static current playlist and replaces the screen's playlist.
 * It then gets the stored shuffle and repeat modes, is synced with the playback service and is
 * redrawn. A failed load starts an expansion, and a finished expansion or an expansion error hides
 * the refresh spinner.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41439$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio41439 activity;
	
	public Audio41439$PlaylistManagerReceiver(final Audio41439 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.PLAYLIST_LOADED"
			.equals(action)) {
			// The service gets the new playlist only when it has none or is
			// using this activity's playlist.
			boolean playlistAlreadyLoaded = false;
			// Decided before the playlist is replaced, so the comparison uses the playlist the
			// screen had when the broadcast arrived. A service without any playlist also counts as
			// ready to take the new one.
			if (activity.audioService != null) {
				Playlist servicePlaylist = 
					activity.audioService.getPlaylist();
				if (servicePlaylist == null ||
					servicePlaylist.isSamePlaylist(activity.playlist)) {
					playlistAlreadyLoaded = true;
				}
			}

			// The modes come from the saved preferences and are read before the swap, so they
			// override whatever modes the loaded playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist =
				Audio41439_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Sync with service, if necessary.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updatePlaylistModeIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Save the playlist for later.
				activity.savePlaylist();
				// Handing the playlist over again keeps a service that was already using this
				// screen's list on the new playlist object, with player type 0.
				if (playlistAlreadyLoaded) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				activity.updateSeekBar();
				// A service paused on this playlist restarts the elapsed-time blink timer, as a
				// Paused state broadcast would.
				if (activity.audioService != null && activity.isPlayingPlaylist() &&
					activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressUpdater != null) {
						activity.progressUpdater.start();
					}
				}
			}
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
			.equals(action)) {
			// Automatically expand the play list, if possible.
			activity.expandPlaylist();
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
			.equals(action)) {
			// Play list was expanded, so replace the display and stop the
			// refresh indicator.
			boolean wasPlaying = false;
			if (activity.audioService != null) {
				Playlist servicePlaylist = 
					activity.audioService.getPlaylist();
				if (servicePlaylist == null ||
					servicePlaylist.isSamePlaylist(activity.playlist)) {
					wasPlaying = true;
				}
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist =
				Audio41439_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Sync with service, if necessary.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updatePlaylistModeIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Unlike a load, an expansion is not saved here; expandPlaylist already asks the
				// manager to save after expanding.
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			
			// Stop progress indicator.
			activity.hideRefreshProgress();
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.PLAYLIST_SAVED"
			.equals(action)) {
			
		} else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41439.PlaylistManager.broadcast.ERROR"
			.equals(action)) {
			String statusName = 
				intent.getStringExtra(
				"com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
			// A missing status is ignored, and a name that is not a PlaylistStatus makes valueOf
			// throw. Only ERROR_EXPANDING changes the screen.
			if (statusName != null) {
				PlaylistStatus status = 
					PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING :
						// Stop progress indicator.
						activity.hideRefreshProgress();
						break;
					default : break;
				}
			}
		}
	}
}
