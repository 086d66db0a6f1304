/*
 * Handles the playback service binding for Audio41432. On connect it stores the service, marks it
 * bound, prepares the seek bar and controls, and reconciles playlists: a matching non-empty
 * service playlist is adopted, and a null or empty one receives the activity's playlist. It ends
 * by updating the controls, even when the activity has no playlist.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6 implements ServiceConnection {

	final Audio41432 activity;

	PlaybackServiceConnection6(Audio41432 audio41432) {
		this.activity = audio41432;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {

		ServiceBinder binder = (ServiceBinder)service;

		activity.audioService = (AudioService) binder.getService();
		activity.serviceBound = true;
		activity.updateSeekBar();

		activity.prepareControls();

		// updatePlayState is called here only when the service is paused.
		if (activity.audioService.getState() == PlaybackState.Paused)
		{
			Audio41432.updatePlayState(activity);
		}

		if (null != activity.playlist && null != activity.audioService) 
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();

			// A non-empty service playlist wins. If it is the same playlist, the activity adopts it and the
			// index goes to 0. A null or empty one is replaced by the activity's playlist.
			if (null != servicePlaylist && servicePlaylist.size() != 0) 
			{
				// A non-empty service playlist that differs is left untouched, and the activity
				// keeps its own playlist.
				if (activity.playlist.isSamePlaylist(servicePlaylist)) 
				{
					activity.playlist = servicePlaylist;				
					activity.audioService.setPlayerType(0);
					activity.audioService.setStartPosition(Audio41432.getPlaylistId());	
					activity.getPlaylistId();

					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();

					if (null != adapter) 
					{
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} 
			else 
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.setPlayerType(0);
				activity.audioService.setStartPosition(Audio41432.getPlaylistId());
			}

			activity.getPlaylistId();

			// When pendingSelection is set, the list and view are synced only after the playlists
			// are reconciled.
			if (activity.pendingSelection) 
			{
				Audio41432.syncPlaylistList(activity);
				Audio41432.syncPlaylistView(activity);
			}

		}

		Audio41432.updateControls(activity);

	}

	/**
	 * Only the bound flag is cleared here.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}

}
