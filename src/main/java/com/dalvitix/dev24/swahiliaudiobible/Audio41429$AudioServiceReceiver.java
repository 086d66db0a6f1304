/*
 * Turns the audio service's broadcasts into updates of the playlist screen it was built with.
 * Every action is ignored unless the service holds the same playlist as that screen. A state
 * change updates the title, the play and pause buttons, the seek bar, the current time and the
 * blink ticker, then redraws the list rows. A position change moves the seek bar and the time
 * text, a now-playing change sets the title, and an error shows its message as the title.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio41429$AudioServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s;
        s = intent.getAction();
        // Broadcasts about some other playlist would otherwise overwrite this screen's controls,
        // so all of them are dropped here.
        if (activity.isServicePlayingPlaylist())
        {
            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(s))
            {
                String s1 = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                // The state extra must be the exact name of a PlaybackState constant: Enum.valueOf
                // throws for any other name, and for a missing (null) extra.
                PlaybackState playbackstate = PlaybackState.valueOf(s1);

                switch (playbackstate)
                {
                // A new track is loading. Its title and the pause button are shown, the time is
                // made steady and visible (0 is View.VISIBLE), and the seek bar and time are reset
                // to 0:00.
                case Preparing:
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTicker != null && activity.timeCurrentView != null)
                    {
                        activity.progressTicker.stop();
                        activity.timeCurrentView.setVisibility(0);
                    }
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
                    break;
                // The activity drops its seek bar reference in onStop, so the bar is looked up
                // again here before it is reset.
                case Stopped:
                    if (activity.seekBar == null)
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTicker != null && activity.timeCurrentView != null)
                    {
                        activity.progressTicker.stop();
                        activity.timeCurrentView.setVisibility(0);
                    }
                    // statusText holds the last title that was set; the title is cleared unless it
                    // already shows the no-track text.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTicker != null && activity.timeCurrentView != null)
                    {
                        activity.progressTicker.stop();
                        activity.timeCurrentView.setVisibility(0);
                    }
                    break;
                // Paused starts the ticker that blinks the current time; Preparing, Stopped and
                // Playing stop it and leave the time visible.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTicker != null)
                        activity.progressTicker.start();
                    break;
                default:
                    break;
                }

                // Rows are redrawn after every state change so the current track's row reflects
                // the new state.
                BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
                if (baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(s))
            {
                if (activity.seekBar != null)
                {
                    // The same value sets the bar's progress and the time text, so it must be in
                    // the same unit as the duration that updateSeekBar sets as the bar's maximum.
                    int j = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(j);
                    activity.setCurrentTimeText(TimeFormatter.format(j));
                }
            } else
            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                String s2 = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
                String s4;
                // Empty or missing text shows the no-track string. Otherwise the text is shown,
                // except when the service is stopped and the title was cleared to something other
                // than the no-track string; then the title stays empty, as in the Stopped case
                // above.
                if (s2 == null || s2.length() == 0)
                    s4 = activity.getString(R.string.no_track);
                else
                if (activity.audioService == null || activity.audioService.getState() != PlaybackState.Stopped || activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
                    s4 = s2;
                else
                    s4 = "";
                activity.setTrackTitle(s4);
            } else
            if (!"com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(s)
                    && "com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(s))
            {
                // Only the error action reaches this branch, because a track-changed action fails
                // the first test. A missing message leaves the title as it is.
                String s5 = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
                if (s5 != null)
                    activity.setTrackTitle(s5);
            }
        }
    }

    /**
     * The screen whose views and service this receiver updates; it is fixed at construction.
     */
    final Audio41429 activity;

    public Audio41429$AudioServiceReceiver(Audio41429 audio)
    {
        super();
        activity = audio;
    }
}
