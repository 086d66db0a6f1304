/*
 * On connect, stores the playback service in Audio41439, refreshes the controls and seek bar, and
 * starts the progress updater if the service is paused. It then compares playlists. If the service
 * holds a non-empty list with the same items, the activity adopts that instance. If the service's
 * list is null or empty, the activity's list is pushed to the service. A non-empty list with
 * different items is left alone on both sides. onServiceReady runs last; disconnect only clears
 * serviceBound.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection8 implements ServiceConnection {
    final Audio41439 audio;

    PlaybackServiceConnection8(Audio41439 paramAudio41439)
    {
        audio = paramAudio41439;
    }

    @Override
    public final void onServiceConnected(ComponentName serviceComponentName, IBinder service)
    {
        // The binder must be a ServiceBinder holding an AudioService, or these casts throw
        // ClassCastException.
        Object localObject = ((ServiceBinder)service).getService();
        AudioService audioService = (AudioService)localObject;
        audio.audioService = audioService;
        audio.serviceBound = true;
        audio.refreshControls();
        audio.updateSeekBar();
        AudioService audioService1 = audio.audioService;
        PlaybackState state = audioService1.getState();
        PlaybackState playbackState = PlaybackState.Paused;
        if (state == playbackState)
        {
            audio.progressUpdater.start();
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlistDatabase = audio.audioService.getPlaylist();
            if (playlistDatabase != null && playlistDatabase.size() != 0)
            {
                // adopt the service's list when it holds the same items
                boolean bool = audio.playlist.isSamePlaylist(playlistDatabase);
                if (bool) {
                    // From here the activity and the service share one Playlist object, and the
                    // adapter is switched to it so the list shows the same items.
                    audio.playlist = playlistDatabase;
                    AudioService audioService2 = audio.audioService;
                    // Sets player type 0, then the start position from getSelectedIndex().
                    audioService2.setPlayerType(0);
                    AudioService audioService3 = audio.audioService;
                    int k = audio.getSelectedIndex();
                    audioService3.setStartPosition(k);
                    audio.getSelectedIndex();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlistDatabase);
                    }
                }
            }
            else
            {
                // In this branch the service gets the activity's list, player type 0 and the start
                // position from getSelectedIndex.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                AudioService audioService4 = audio.audioService;
                audioService4.setStartPosition(audio.getSelectedIndex());
            }
            audio.getSelectedIndex();
            boolean bool = audio.pendingListRestore;

            // When pendingListRestore is set, the list view is updated now and the flag is
            // cleared, so this runs once each time the flag is set.
            if (bool) {
                audio.updateListView(audio.getListView());
                audio.pendingListRestore = false;
            }
        }
        // Called even when the activity has no playlist.
        audio.onServiceReady();
    }

    @Override
    public final void onServiceDisconnected(ComponentName serviceComponentName)
    {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
