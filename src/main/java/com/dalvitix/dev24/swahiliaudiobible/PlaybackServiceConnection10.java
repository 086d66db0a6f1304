/*
 * Connects the activity to the playback service and reconciles the two playlists. On connect it
 * stores the service, refreshes the playback UI and then either adopts the service's matching
 * non-empty playlist or, when the service has none, gives it the activity's playlist. A pending
 * restore is applied only after that step. Disconnect merely clears serviceBound.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection10 implements ServiceConnection
{
	final Audio41441 activity;
	
	PlaybackServiceConnection10(Audio41441 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder serviceBinder)
	{
		activity.service = (AudioService)((ServiceBinder)serviceBinder).getService();
		activity.serviceBound = true;
		activity.refreshPlaybackUi();
		Audio41441.syncProgress();
		// A service that is already paused is reported to the activity straight away.
		if (activity.service.getState() == PlaybackState.Paused)
			activity.onPlaybackPaused();
		if (activity.playlist != null && activity.service != null)
		{
			// If the service already has an active playlist, get the existing one from there.
			final Playlist activePlaylist = activity.service.getPlaylist();
			// A non-empty service playlist that differs from the activity's is left alone, and the
			// activity keeps its own.
			if (activePlaylist != null && activePlaylist.size() != 0)
			{
				// Adopt the service's playlist when it matches this one.
				if (activity.playlist.isSamePlaylist(activePlaylist))
				{
					// After this the activity, the service and the adapter all refer to the same
					// playlist object.
					activity.playlist = activePlaylist;
					activity.service.setPlayerType(0);
					activity.service.setStartPosition(Audio41441.loadPlaybackMode());
					Audio41441.loadPlaybackMode();
					PlaylistAdapter playlistListAdapter = (PlaylistAdapter)activity.getListAdapter();
					if (playlistListAdapter != null)
						playlistListAdapter.setPlaylist(activePlaylist);
				}
			}
			else
			{
				activity.service.setPlaylist(activity.playlist);
				activity.service.setPlayerType(0);
				activity.service.setStartPosition(Audio41441.loadPlaybackMode());
			}
			Audio41441.loadPlaybackMode();
			// Restoring after the playlist is settled makes it apply to the playlist the service
			// really plays.
			if (activity.pendingRestore)
			{
				activity.applyPendingRestore();
				activity.finishRestore();
			}
		}
		activity.onServiceReady();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceBound = false;
	}
}
