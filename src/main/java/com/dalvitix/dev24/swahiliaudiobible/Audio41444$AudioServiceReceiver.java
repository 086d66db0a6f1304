/*
 * Broadcast receiver that turns AudioService broadcasts into updates on the audio activity's
 * controls. These cover playback state, seek position, now-playing text and errors. It reads and
 * writes the activity's package-private fields and calls its helpers directly. It only reacts
 * while the service is playing the activity's own playlist, so broadcasts about another list leave
 * these controls alone.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio41444$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio41444 activity;

    public Audio41444$AudioServiceReceiver(final Audio41444 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Every action is dropped unless isPlayingPlaylist reports that the bound service holds a
        // playlist matching the activity's.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                // A missing or unrecognized state name makes valueOf throw instead of reaching
                // default. Stopped resets the bar and shows play. Preparing zeroes progress and
                // shows pause. Playing reloads everything from the service. Paused starts the time
                // blink.
                switch (PlaybackState.valueOf(stringExtra)) {
                    case Stopped: {
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopPositionBlink();
                        // On stop the title is blanked only when it shows something other than the
                        // no-track placeholder, so that placeholder stays visible.
                        if (this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            break;
                        }
                        this.activity.setTrackTitle("");
                        break;
                    }
                    case Preparing: {
                        // While preparing, the title is taken straight from the service rather
                        // than waiting for a NOW_PLAYING_TEXT_CHANGED broadcast.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopPositionBlink();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    }
                    case Playing: {
                        // updateSeekBar reads duration and position from the service and schedules
                        // the one-second seek updater while playing.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopPositionBlink();
                        break;
                    }
                    case Paused: {
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startPositionBlink();
                        break;
                    }
                    default:
                        break;
                }
                // The list rows are redrawn after each state change, whichever case ran.
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The position extra defaults to 0. It sets the seek progress and, formatted
                    // by TimeFormatter, the current-time text.
                    final int intExtra = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(intExtra);
                    this.activity.setCurrentTime(TimeFormatter.format(intExtra));
                }
            }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String string = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track placeholder. A non-empty text is
                // blanked when the service is stopped and the title currently shows something
                // other than that placeholder.
                if (string == null || string.length() == 0) {
                    string = this.activity.getString(R.string.no_track);
                }
                else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    string = "";
                }
                this.activity.setTrackTitle(string);
            }
            else if (!"com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action) && "com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
