/*
 * Attaches the activity to the playback service and settles which playlist both use. On connect it
 * stores the service, updates the seek bar and starts the progress timer when playback is paused.
 * A matching non-empty service playlist replaces the activity's; an empty or missing one is
 * replaced by the activity's playlist. A requested list sync runs afterwards, and indicators are
 * refreshed last.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt2 implements ServiceConnection
{
	final Audio41442 activity;
	
	PlaybackServiceConnectionAlt2(Audio41442 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder serviceBinder)
	{
		activity.audioService = (AudioService)((ServiceBinder)serviceBinder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		Audio41442.refreshPlaybackState();
		// The timer is started here only for a paused service.
		if (activity.audioService.getState() == PlaybackState.Paused)
			activity.startProgressTimer();
		if (activity.playlist != null && activity.audioService != null)
		{
			// If the service already has an active playlist, get the existing one from there.
			final Playlist activePlaylist = activity.audioService.getPlaylist();
			// When the service holds a different non-empty playlist, nothing is changed and the
			// activity keeps its own.
			if (activePlaylist != null && activePlaylist.size() != 0)
			{
				// Adopt the service's playlist when it matches this one.
				if (activity.playlist.isSamePlaylist(activePlaylist))
				{
					// The activity and adapter take the service's instance, so all three share one
					// playlist object.
					activity.playlist = activePlaylist;
					activity.audioService.setPlayerType(0);
					activity.audioService.setStartPosition(Audio41442.getSavedPosition());
					Audio41442.getSavedPosition();
					PlaylistAdapter playlistListAdapter = (PlaylistAdapter)activity.getListAdapter();
					if (playlistListAdapter != null)
						playlistListAdapter.setPlaylist(activePlaylist);
				}
			}
			else
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.setPlayerType(0);
				activity.audioService.setStartPosition(Audio41442.getSavedPosition());
			}
			Audio41442.getSavedPosition();
			// The list update and restore run after the playlist is decided, so they see the final
			// playlist.
			if (activity.syncOnAttach)
			{
				activity.updateList(activity.getListView());
				activity.finishRestore();
			}
		}
		activity.refreshIndicators();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceBound = false;
	}
}
