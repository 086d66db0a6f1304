package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, matches the activity playlist to the service's and then shows the stored shuffle and
 * repeat modes.
 */
final class PlaybackServiceConnection2 implements ServiceConnection
{
	final Audio41425 activity;

	PlaybackServiceConnection2(Audio41425 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceConnected = true;
		activity.updateSeekBar();
		Audio41425.getLogTag();
		// A paused service gets the paused-time blink as soon as the activity reconnects; playback
		// stays paused.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.startPositionTimer();
		}
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A non-empty service playlist that is the same replaces the activity's, and playback
			// restarts at track 0. An empty or missing one gets the activity's own.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (activity.playlist.isSamePlaylist(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					final int position = 0;
					activity.audioService.setPlayerType(position);
					activity.audioService.setStartPosition(Audio41425.getServiceTag());
					Audio41425.getServiceTag();
					final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.setPlayerType(0);
				activity.audioService.setStartPosition(Audio41425.getServiceTag());
			}
			Audio41425.getServiceTag();
			if (activity.listNeedsRefresh) {
				activity.clearListNeedsRefresh();
				activity.refreshList();
			}
		}
		// Runs even with no playlist, so every connect shows the stored shuffle and repeat modes.
		Audio41425.updateModeIcons(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared; audioService keeps its reference.
		activity.serviceConnected = false;
	}
}
