/*
 * Turns AudioService broadcasts into updates of the owning Audio41435 screen: play and pause
 * buttons, seek bar, elapsed time, blinking and track title. Every action is ignored unless the
 * service is playing this activity's own playlist. The activity registers it in onStart for the
 * five service actions and unregisters it in onStop, so it only runs while the screen is started.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio41435$AudioServiceReceiver extends BroadcastReceiver {

    final Audio41435 activity;

    public Audio41435$AudioServiceReceiver(Audio41435 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        boolean isPlayingPlaylist = activity
                .isPlayingPlaylist();
        if (isPlayingPlaylist) {

            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED"
                    .equals(action)) {
                String stateName = intent
                        .getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is null or not a PlaybackState name.
                PlaybackState state = PlaybackState
                        .valueOf(stateName);

                switch (state) {
                // A track is starting: show its title, show pause, stop any blink and zero the
                // elapsed display before position updates arrive.
                case Preparing:
                    if (activity.audioService != null) {
                        String trackTitle = activity.audioService
                                .getNowPlayingText();
                        activity.setTrackTitle(trackTitle);
                    }

                    activity.updatePlayPauseButtons(true);

                    Audio41435.stopTimeBlink(activity);

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setCurrentTime("0:00");
                    break;
                // resetSeekBar also finds the bar if it was cleared; the title is blanked unless
                // it already shows the no_track placeholder, which is kept.
                case Stopped:
                    Audio41435.resetSeekBar(activity);

                    activity.updatePlayPauseButtons(false);

                    Audio41435.stopTimeBlink(activity);

                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                // updateSeekBar rereads duration and position and schedules the next progress
                // update.
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);

                    Audio41435.stopTimeBlink(activity);
                    break;
                // The elapsed time blinks until a Playing, Preparing or Stopped broadcast stops
                // it.
                case Paused:
                    activity.updatePlayPauseButtons(false);

                    Audio41435.startTimeBlink(activity);
                    break;
                default:
                    break;
                }
                // Any state change redraws the list.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // The position is used both as bar progress and, through TimeFormatter, as elapsed
                // time; the bar's range comes from updateSeekBar.
                if (activity.seekBar != null) {
                    int position = intent
                            .getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);

                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String text = intent
                        .getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
                // Non-empty text is blanked when the service is stopped and the title is not the
                // placeholder; missing or empty text shows no_track.
                if (text != null && text.length() != 0) {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(text);
            } else if (!"com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED"
                    .equals(action)
                    && "com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR"
                            .equals(action)) {

                // Only ERROR reaches here; TRACK_CHANGED matches no branch. A missing message
                // leaves the title as it is.
                String errorMessage = intent
                        .getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
