/*
 * Handles the playback service binding for Audio41433. On connect it stores the service, marks it
 * bound, updates the seek bar and controls, and starts the progress blink if playback is paused.
 * It then reconciles playlists: a matching non-empty service playlist replaces the activity's, and
 * a null or empty one receives the activity's playlist. Last, the mode indicators are updated
 * whether or not the activity has a playlist.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection7
implements ServiceConnection
{

    final Audio41433 activity;

    PlaybackServiceConnection7(Audio41433 audio41433)
    {
        activity = audio41433;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The service must return a ServiceBinder, or this cast throws ClassCastException.
        ServiceBinder binder = (ServiceBinder)service;
        activity.audioService = (AudioService)binder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio41433.prepareControls();
        if(activity.audioService.getState() == PlaybackState.Paused)
        {
            Audio41433.startProgressBlink(activity);
        }
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist takes precedence. When it is the same playlist, the activity adopts
            // it and the index resets to 0. A null or empty one is overwritten by the activity's
            // playlist.
            if(servicePlaylist != null && servicePlaylist.size() != 0)
            {
                // When the service holds a different non-empty playlist, neither side's playlist
                // changes.
                if(activity.playlist.isSamePlaylist(servicePlaylist))
                {
                    activity.playlist = servicePlaylist;
                    activity.audioService.setPlayerType(0);
                    activity.audioService.setStartPosition(Audio41433.getPlaylistId());
                    Audio41433.getPlaylistId();
                    // The adapter is pointed at the adopted instance too, so the list and the
                    // activity share one playlist object.
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(0);
                activity.audioService.setStartPosition(Audio41433.getPlaylistId());
            }
            Audio41433.getPlaylistId();
            if(activity.needsListSync)
            {
                // The first track plays before needsListSync is cleared, and this is reached only
                // when the activity has a playlist.
                Audio41433.playFirstTrack(activity);
                Audio41433.clearNeedsListSync(activity);
            }
        }
        Audio41433.updateModeIndicators(activity);
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }
}
