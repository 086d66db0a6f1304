/*
 * Reacts to playlist-manager broadcasts by installing the playlist the manager produced into the
 * activity. The loaded and expanded broadcasts share one path: note whether the service is on the
 * activity's old playlist, take the shared playlist from Audio41422_PlaylistManager, impose the
 * stored repeat and shuffle modes, reconcile it with the service through applyPlaylist, and
 * refresh the list and indicators. A not-loaded broadcast starts expandPlaylist, whose result
 * comes back as the expanded broadcast. An expansion error only hides the progress indicator.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41422$PlaylistManagerReceiver
	extends BroadcastReceiver
{
	final Audio41422 activity;

	public Audio41422$PlaylistManagerReceiver(Audio41422 context)
	{
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced, so it compares against the playlist
			// the user was viewing. A service with no playlist also counts, so it is handed the
			// new one below. Example: service on the old copy of this playlist gives true, and the
			// service is switched to the new object.
			boolean isPlayingThisPlaylist = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			// Modes are read before the swap and overwrite whatever modes the loaded playlist
			// carried, so the user's stored choice wins.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlist = Audio41422_PlaylistManager.getPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// applyPlaylist carries the service's current track and state onto the new
				// playlist and gives it to the service, unless the service plays a different
				// playlist.
				activity.applyPlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Only the loaded path saves here; the expanded path relies on the
				// SAVE_AFTER_EXPANDING extra set in expandPlaylist.
				activity.savePlaylist();

				if (isPlayingThisPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}

				activity.refreshPlaybackUi();
				// A paused service gets the blinking time, as a Paused state broadcast would give
				// it.
				if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlaybackState.Paused))
				{
					if (activity.progressTimer != null)
					{
						activity.progressTimer.start();
					}
				}
			}
		}
		else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Without a loaded playlist, one is built and expanded instead; the manager's answer
			// then arrives here as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}
		else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean isPlayingThisPlaylist = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlist = Audio41422_PlaylistManager.getPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.applyPlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (isPlayingThisPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}

			// Hidden even when the manager produced no playlist, ending the progress that
			// expandPlaylist showed.
			activity.hideProgressIndicator();
		}
		else if (("com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) == false)
			&& "com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusText = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideProgressIndicator();
						break;

					default:
						break;
				}
			}
		}
	}
}
