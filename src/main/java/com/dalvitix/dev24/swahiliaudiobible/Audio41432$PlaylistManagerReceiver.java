/*
 * Reacts to Audio41432_PlaylistManager broadcasts for an Audio41432 screen by swapping in the
 * playlist that the manager loaded or expanded. For both outcomes it takes the manager's static
 * current playlist, reapplies the stored repeat and playlist modes, hands it to the audio service
 * through handOverPlaylist, and refreshes the list and the shuffle and repeat indicators. A failed
 * load calls expandPlaylist, whose result comes back here as PLAYLIST_EXPANDED or as an ERROR
 * broadcast. The activity registers it in onStart and unregisters it in onStop.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio41432$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio41432 activity;
    
    public Audio41432$PlaylistManagerReceiver(Audio41432 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Computed before activity.playlist is replaced: true when the service had no playlist or
        // held the screen's old one, and the service is then given the new playlist outright after
        // the hand-over. It can only be true with a connected service, which guards the service
        // calls below.
        boolean needsResume;

        if ("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Swap in the new playlist
            if (activity.audioService != null) {
                needsResume = activity.audioService.getPlaylist() == null
                || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            } else {
                needsResume = false;
            }
            // The modes are read before the swap. getRepeatMode and getPlaylistMode take the
            // stored preferences first, so the new playlist gets the user's choices rather than
            // the modes it was built or saved with.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio41432_PlaylistManager.getCurrentPlaylist();
            // If the manager has no playlist, the screen and the service keep what they had.
            if (newPlaylist != null) {
                // Assigned before handOverPlaylist runs, because that method compares the
                // service's playlist with activity.playlist by identity, and after this line that
                // is the new playlist.
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                
                // Give the new playlist to the service, keeping the track that is playing
                activity.handOverPlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the loaded branch saves here; the expand request already asked the manager
                // to save after expanding.
                activity.savePlaylist();
                
                if (needsResume) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }

                // Update the seek bar
                activity.updateSeekBar();
                
                // If the service is paused on this playlist, the blink timer is started, just as a
                // Paused state broadcast would do.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    PlaybackState playbackState = activity.audioService.getState();
                    if (playbackState == PlaybackState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                    }
                }
            }
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand the playlist instead
            activity.expandPlaylist();
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Swap in the new playlist
            if (activity.audioService != null) {
                // Same steps as the loaded branch, without savePlaylist and without the seek bar
                // and pause-timer updates.
                needsResume = activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            } else {
                needsResume = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio41432_PlaylistManager.getCurrentPlaylist();
            // Whatever this block does, the progress indicator is hidden afterwards, even when the
            // manager returned no playlist.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                
                // Give the new playlist to the service, keeping the track that is playing
                activity.handOverPlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                
                if (needsResume) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
            }
            
            // Remove the expanding progress indicator
            activity.hideExpandingProgress();
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Don't need to do anything
        } else if ("com.dalvitix.dev24.swahiliaudiobible.Audio41432.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Get the error status
            String s = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.PlaylistManager.extra.STATUS");
            // The status extra must name a PlaylistStatus constant exactly, or valueOf throws.
            // Only ERROR_EXPANDING needs action: it stops the spinner that expandPlaylist started.
            if (s != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(s);
                switch (status) {
                case ERROR_EXPANDING:
                    // Hide the expanding progress
                    activity.hideExpandingProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }   
}
