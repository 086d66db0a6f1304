/*
 * Connects the Audio41431 activity to AudioService once the binding completes. It stores the
 * service, marks it bound, notifies the activity and syncs the play state, and restores the paused
 * state if needed. It then reconciles playlists as the other connection class does, except that
 * start positions come from Audio41431.getPlaybackPosition() instead of 0. If a playlist sync is
 * pending, it is applied before the list view is refreshed. finishServiceSetup always runs last.
 * Disconnection only clears serviceBound.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;
import android.os.IBinder;

final class AudioServiceConnection41431
    implements android.content.ServiceConnection
{

    final Audio41431 audio;

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be the ServiceBinder that AudioService returns; any other binder makes
        // this cast throw.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.onAudioServiceConnected();
        Audio41431.syncPlayState();
        if (audio.audioService.getState() == PlaybackState.Paused)
            Audio41431.restorePausedState(audio);
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // If the service's playlist is non-empty but different, neither side's playlist is
                // changed.
                if (audio.playlist.isSamePlaylist(playlist))
                {
                    audio.playlist = playlist;
                    audio.audioService.setPlayerType(0);
                    AudioService audioservice = audio.audioService;
                    audioservice.setStartPosition(Audio41431.getPlaybackPosition());
                    Audio41431.getPlaybackPosition();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // A null or empty service playlist is replaced by the activity's, resuming at the
                // saved playback position.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                AudioService audioservice1 = audio.audioService;
                audioservice1.setStartPosition(Audio41431.getPlaybackPosition());
            }
            Audio41431.getPlaybackPosition();
            if (audio.needsPlaylistSync)
            {
                Audio41431.applyPlaylistSync(audio);
                Audio41431.refreshPlaylistView(audio);
            }
        }
        // This runs whether or not the activity has a playlist.
        Audio41431.finishServiceSetup(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceBound = false;
    }

    AudioServiceConnection41431(Audio41431 audio41431)
    {
        audio = audio41431;
    }
}
