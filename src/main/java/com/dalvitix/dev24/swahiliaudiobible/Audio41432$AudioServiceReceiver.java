/*
 * Turns playback broadcasts from the audio service into updates of an Audio41432 screen's
 * controls: seek bar, current time, track title, play/pause buttons and list rows. The activity
 * creates one in onStart with itself as the target and registers it for the STATE_CHANGED,
 * POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR actions, then unregisters it
 * in onStop. Every broadcast is ignored unless the service holds the same playlist the screen
 * shows, so a screen browsing another playlist is left untouched. The handlers read and write the
 * activity's package-private fields directly, such as seekBar, progressTimer and statusText.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio41432$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio41432 activity;

    public Audio41432$AudioServiceReceiver(Audio41432 activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlayingPlaylist is false when no service is connected, when the screen has no
        // playlist, or when the service holds a different playlist; every action below is then
        // dropped.
        boolean analyze = activity.isPlayingPlaylist();
        if (analyze)
        {
            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action))
            {
                // The state extra must be the exact name of a PlaybackState constant: Enum.valueOf
                // throws for a null or unknown name, and nothing here catches it.
                String stateName = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                
                // Update the display
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state)
                {
                // A new track is being prepared. Show its title from the service, switch to the
                // pause button, stop the paused-time blink, and rewind the bar and the time text
                // to zero.
                case Preparing:
                    if (activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);

                    // After the blink timer stops, the time view is forced visible, so it cannot
                    // stay in whatever blink state the timer left it in; the Playing and Stopped
                    // cases repeat this step.
                    if (activity.progressTimer != null && activity.currentTimeView != null)
                    {
                        activity.progressTimer.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                // updateSeekBar reads the duration and position from the service and, while
                // playing, schedules the progress updater one second ahead.
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    
                    if (activity.progressTimer != null && activity.currentTimeView != null)
                    {
                        activity.progressTimer.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                // While paused, the timer runs so the current time blinks; every other state stops
                // it.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTimer != null)
                    {
                        activity.progressTimer.start();
                    }
                    break;
                case Stopped:
                    // seekBar can be null here because onStop clears it, so it is looked up again
                    // and the bar can still rewind to zero.
                    if (activity.seekBar == null)
                    {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTimer != null && activity.currentTimeView != null)
                    {
                        activity.progressTimer.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // The title is blanked only when it shows something other than the no-track
                    // text; a null title, or one already showing the no-track text, is left as is.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                
                // Refresh the list
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // Rows draw per-track state, so the list is redrawn after every state change,
                // whichever case ran.
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action))
            {
                // The position uses the same units as the bar's maximum, which updateSeekBar sets
                // from the service's duration; both the bar and the time text follow it. If there
                // is no bar yet, the update is dropped.
                if (activity.seekBar != null)
                {
                    int pos = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                }
            }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Get NOW_PLAYING_TEXT and update the title on the music controls
                String text = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes the no-track string.
                if (text == null || text.length() == 0)
                {
                    text = activity.getString(R.string.no_track);
                }
                else
                {
                    // The double negation means the inner check runs only when the service is
                    // connected and Stopped. A real text is then replaced by an empty title,
                    // unless the current title is null or already the no-track text. Example:
                    // service stopped, title "Yohana 1", new text "Yohana 2" gives an empty title;
                    // the same case with the title equal to the no-track text shows "Yohana 2".
                    if (!(activity.audioService == null || activity.audioService.getState() != PlaybackState.Stopped))
                    {
                        if (!(activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))))
                        {
                            text = "";
                        }
                    }
                }
                activity.setTrackTitle(text);
            }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to do
            }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action))
            {
                // An error message replaces the track title; a broadcast without the message
                // changes nothing.
                String errorMessage = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
