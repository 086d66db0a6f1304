/*
 * Mirrors the playback service's broadcasts onto the Audio41427 screen. State changes drive the
 * play/pause buttons, seek bar, time label, blinking ticker and list rows, while position,
 * now-playing text and error broadcasts update the seek bar, time and title. It writes straight
 * into the activity's package-private fields and calls its update methods, so it relies on those
 * views still existing. A broadcast is dropped unless the screen's playlist is the one the service
 * holds.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio41427$AudioServiceReceiver extends BroadcastReceiver {
  private final Audio41427 activity;

  public Audio41427$AudioServiceReceiver(final Audio41427 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    // isCurrentPlaylistPlaying only checks that the service holds this screen's playlist, so
    // broadcasts about another playlist never touch this UI.
    if (activity.isCurrentPlaylistPlaying()) {
      if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action)) {
        final String state = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");

        intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);

        // Enum valueOf throws IllegalArgumentException for a name that is not a PlaybackState
        // constant, and NullPointerException when the STATE extra is missing.
        switch (PlaybackState.valueOf(state)) {
          case Paused:
            // Paused keeps the play button showing and starts the ticker that blinks the current
            // time, as showPausedState does when the service is found paused on connecting.
            activity.updatePlayPauseButtons(false);
            if (activity.seekTicker != null) {
              activity.seekTicker.start();
            }
            break;

          case Playing:
            // The seek bar is refreshed first so its maximum, progress and timer post match the
            // playing track; stopping the ticker and forcing the label visible undoes any blink
            // left over from a pause.
            activity.updateSeekBar();
            activity.updatePlayPauseButtons(true);
            if ((activity.seekTicker != null) && (activity.currentTimeView != null)) {
              activity.seekTicker.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            break;

          case Stopped:
            // The seek bar field is cleared in onStop, so it is looked up again before being reset
            // to zero.
            if (activity.seekBar == null) {
              activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
            }

            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }

            activity.setCurrentTime("0:00");
            activity.updatePlayPauseButtons(false);
            if ((activity.seekTicker != null) && (activity.currentTimeView != null)) {
              activity.seekTicker.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            // The title is blanked only while it shows real text; the no-track placeholder is left
            // in place.
            if ((activity.statusText != null)
                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
            break;

          case Preparing:
            // Preparing shows the pause button at once and resets progress and time, so a new
            // track reads 0:00 before its first position broadcast.
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            if ((activity.seekTicker != null) && (activity.currentTimeView != null)) {
              activity.seekTicker.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTime("0:00");
            break;

          default:
          break;
        }

        // Rows are redrawn after every state change, whichever case ran.
        final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          // The position is in milliseconds, the same unit as the maximum updateSeekBar sets from
          // the duration; a position of 75000 sets progress 75000 and the label 1:15.
          int currentTime = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);

          activity.seekBar.setProgress(currentTime);
          activity.setCurrentTime(TimeFormatter.format(currentTime));
        }
      }
      else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText = intent.getStringExtra(
            "com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");

        // A missing or empty text shows the no-track placeholder; a real text becomes an empty
        // title when the service is stopped and the screen already shows something other than the
        // placeholder.
        if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
          nowPlayingText = activity.getString(R.string.no_track);
        }
        else if ((activity.audioService != null)
            && (activity.audioService.getState() == PlaybackState.Stopped)
            && (activity.statusText != null)
            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
          nowPlayingText = "";
        }

        activity.setTrackTitle(nowPlayingText);
      }
      else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
      }
      else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action)) {
        final String errorMessage = intent.getStringExtra(
            "com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");

        // An error broadcast without a message leaves the title unchanged.
        if (errorMessage != null) {
          activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
