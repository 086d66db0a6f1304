/*
 * Mirrors broadcasts from the playback service into the audio screen's controls. It reads and
 * writes the activity's package-level fields directly: the seek bar, the time views, the blink
 * timer, the title text and the service reference. Every broadcast is ignored unless the service
 * is playing this screen's playlist. A state change sets the seek bar, current time, play or pause
 * button, timer and title for the new state, then redraws the list. A position change moves the
 * seek bar and time, a now-playing change sets the title, and an error shows its message as the
 * title.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio41447$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views and fields this receiver updates; set once in the constructor.
     */
    final Audio41447 activity;

    public Audio41447$AudioServiceReceiver(Audio41447 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist must not touch these controls, so an action is handled
        // only when isPlayingPlaylist confirms that the service holds this screen's playlist.
        if (activity.isPlayingPlaylist()) {
            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent
                        .getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the state extra is missing or is not the exact name of a
                // PlaybackState constant.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch (playbackState) {
                    case Stopped:
                        // onStop clears the seek bar reference, so it is looked up again here
                        // before being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.playbackTimer != null) {
                            if (activity.timeCurrentView != null) {
                                // Stopping the timer and then forcing the time text visible leaves
                                // it shown, whichever way the timer last left it; in this receiver
                                // only Paused starts the timer.
                                activity.playbackTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Stopped blanks the title unless it already reads the no-track text or is
                        // null, which are kept; for example, the previous track's title becomes
                        // empty.
                        if (activity.statusText != null) {
                            String noTrackText = activity.getString(R.string.no_track);
                            if (!activity.statusText.equals(noTrackText)) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.playbackTimer != null) {
                            if (activity.timeCurrentView != null) {
                                activity.playbackTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.playbackTimer != null) {
                            if (activity.timeCurrentView != null) {
                                activity.playbackTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.playbackTimer != null) {
                            activity.playbackTimer.start();
                        }
                        break;
                    default:
                        break;
                }
                // Rows reflect the playback state too, so the list adapter is told to redraw after
                // any state change.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (activity.seekBar != null) {
                    // The extra is used both as the seek bar's progress and, formatted, as the
                    // current time; a missing extra gives 0.
                    int seekPosition = intent.getIntExtra(
                            "com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent
                        .getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
                // Non-empty text is shown, except while the service is Stopped and the title is
                // not the no-track text; then the title is blanked instead. Null or empty text
                // shows the no-track string.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (activity.audioService != null && activity.audioService
                            .getState() == PlaybackState.Stopped) {
                        String noTrackText = activity.getString(R.string.no_track);
                        if (activity.statusText != null &&
                                !activity.statusText.equals(noTrackText)) {
                            nowPlayingText = "";
                        }
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action)) {
                String errorMessage = intent
                        .getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
