/*
 * Turns the playback service's broadcasts into updates on the Audio41430 screen. onReceive first
 * checks isPlayingCurrentPlaylist, so it ignores every broadcast unless the service is bound and
 * holds the same playlist the screen shows. STATE_CHANGED carries a PlaybackState name that sets
 * the play and pause buttons, the seek bar, the time blink and the list rows. POSITION_CHANGED
 * moves the seek bar. NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. The activity creates
 * and registers this receiver in onStart and unregisters it in onStop.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio41430$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio41430 activity;

    public Audio41430$AudioServiceReceiver(Audio41430 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // This is the gate for the whole handler. With no bound service, isPlayingCurrentPlaylist
        // returns false. It also returns false when the service plays a different playlist. In
        // both cases the screen is left untouched.
        boolean listeningToPlaylist = activity.isPlayingCurrentPlaylist();
        if(listeningToPlaylist)
        {
            if("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing, so the sender must always
                // send a valid PlaybackState name.
                PlaybackState s = PlaybackState.valueOf(state);
                switch(s)
                {
	                // A track is loading. The handler shows its title and the pause button, stops
	                // the blink, and rewinds the bar and time to 0:00 until position updates
	                // arrive.
	                case Preparing:
	                    if(activity.audioService != null)
	                    {
	                        String name = activity.audioService.getNowPlayingText();
	                        activity.setTrackTitle(name);
	                    }
	                    Audio41430.setPlayButtons(activity, true);
	                    Audio41430.stopTimeBlink(activity);
	                    if(activity.seekBar != null)
	                        activity.seekBar.setProgress(0);
	                    Audio41430.showCurrentTime(activity, "0:00");
	                    break;
	                // Stopped: the bar and time go back to 0:00 and the play button returns.
	                case Stopped:
	                    Audio41430.resetSeekBar(activity);
	                    Audio41430.setPlayButtons(activity, false);
	                    Audio41430.stopTimeBlink(activity);
	                    // The title is cleared only when it isn't already the no-track text. A "no
	                    // track" message set by NOW_PLAYING_TEXT_CHANGED therefore survives the
	                    // stop.
	                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
	                        activity.setTrackTitle("");
	                    break;
	                // updateSeekBar reloads duration, position and title from the service. While
	                // the service plays, it also posts progressRunnable one second ahead.
	                case Playing:
	                    Audio41430.isSeekBarUpdateEnabled();
	                    activity.updateSeekBar();
	                    Audio41430.setPlayButtons(activity, true);
	                    Audio41430.stopTimeBlink(activity);
	                    break;
                    // Paused: the play button returns and progressUpdater starts blinking the
                    // elapsed time until another state arrives.
                    case Paused:
                        Audio41430.setPlayButtons(activity, false);
                        Audio41430.startTimeBlink(activity);
                    	break;
                    default:
                        break;
                }
                // Every state change, whichever case ran, redraws the list rows through the
                // adapter.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            if("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action))
            {
                if(activity.seekBar != null)
                {
                    // The bar's max comes from getDuration in updateSeekBar, so the position must
                    // use the same units. A missing extra gives 0, which shows as the start of the
                    // track.
                    int position = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Audio41430.showCurrentTime(activity, Audio41430.formatTime(position));
                } else
                {
                    Audio41430.isLoggingEnabled();
                }
            } else
            if("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Audio41430.isNowPlayingEnabled();
                String nowPlayingText = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track string. A real text is replaced by
                // "" when the service is stopped and the title shows something other than
                // no-track. For example, a stopped player whose title reads a chapter name gets a
                // blank title instead of a new name.
                if(nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else
                if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else
            if(!"com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action) && "com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
                if(message != null)
                    activity.setTrackTitle(message);
            }
        }
    }

}
