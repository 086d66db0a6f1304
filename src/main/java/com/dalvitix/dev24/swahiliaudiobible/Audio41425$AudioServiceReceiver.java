/*
 * Turns the audio service's broadcasts into updates of the Audio41425 screen: play and pause
 * buttons, seek bar, elapsed time and title line. Every broadcast is dropped unless the service
 * holds the screen's own playlist. State changes switch the buttons, stop or start the position
 * timer, reset the seek bar where needed, and then redraw the list. Position changes move the seek
 * bar and clock. Now-playing text and error messages go to the title line. The receiver is created
 * and registered in the activity's onStart and unregistered in its onStop.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio41425$AudioServiceReceiver extends BroadcastReceiver {
   
    final Audio41425 activity;
    
    /**
     * Keeps the screen it updates; every field and method it touches belongs to that activity.
     */
    public Audio41425$AudioServiceReceiver(Audio41425 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent) {
        String action = intent.getAction();
        // The service may be playing another screen's playlist, and its broadcasts must not change
        // this screen's controls.
        if (!activity.isPlayingPlaylist()) {
            return;
        }
        
        if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
            int playerType = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
            // A missing STATE extra (null) or a name that is not a PlaybackState constant makes
            // valueOf throw, and the receiver stops at that point.
            PlaybackState state = PlaybackState.valueOf(stateString);
            switch (state) {
                case Preparing: 
                {
                    // A new track is loading: show its now-playing text and the pause button, stop
                    // the position timer, and put the bar and clock back to zero.
                    if (activity.audioService != null) 
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    
                    Audio41425.showPlaying(activity, true);
                    Audio41425.stopPositionTimer(activity);
                    
                    if (activity.seekBar != null) 
                        activity.seekBar.setProgress(0);
                    
                    activity.showTime("0:00");
                    break;
                    
                }
                case Playing: 
                {
                    // updateSeekBar reads the duration and position from the service and, while
                    // the service is playing, schedules seekUpdater one second later.
                    Audio41425.playingStateFlag();
                    // Reset the seek bar's and update timer's max values
                    activity.updateSeekBar();
                    Audio41425.showPlaying(activity, true);
                    Audio41425.stopPositionTimer(activity);
                    break;
                }
                case Paused: 
                {
                    // Paused is the one state that starts the position timer; the Preparing,
                    // Playing and Stopped cases each stop it again.
                    Audio41425.showPlaying(activity, false);
                    activity.startPositionTimer();
                    break;
                }
                case Stopped: 
                {
                    Audio41425.resetSeekBar(activity);
                    Audio41425.showPlaying(activity, false);
                    Audio41425.stopPositionTimer(activity);
                    
                    // Clear the track info text
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) 
                        activity.setTrackTitle("");
                    break;
                }
                default:
                    break;
            }
            
            // Update the list
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) 
                adapter.notifyDataSetChanged();
            
        } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // The position uses the same units as the seek bar's max, which updateSeekBar sets
                // from the service's getDuration.
                int seekPosition = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                activity.showTime(activity.getTime(seekPosition));
            } else {
                Audio41425.missingSeekBarFlag();
            }
        } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio41425.nowPlayingTextFlag();
            String text = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
            // An empty text becomes the no-track string. A non-empty text is blanked while the
            // service is stopped and the title does not already read no-track, which keeps this
            // path in step with the Stopped case above.
            if (text == null || text.length() == 0) 
                text = activity.getString(R.string.no_track);
            else 
            if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) 
                text = "";
            
            activity.setTrackTitle(text);
        } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do here
        } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
            // Without a message the title keeps its current text.
            if (message != null) {
                activity.setTrackTitle(message);
            }
        }
    }
}
