/*
 * Turns the playback service's broadcasts into updates of an Audio41443 screen: the play and pause
 * buttons, seek bar, elapsed time, blinking time display, track title and list rows. The screen
 * registers it in onStart and unregisters it in onStop. Broadcasts change nothing unless the
 * screen's playlist is the one the service is playing. It reads and writes the screen's
 * package-visible fields directly, and it looks views up again when onStop has cleared them.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio41443$AudioServiceReceiver extends BroadcastReceiver {
   final Audio41443 activity;

   public Audio41443$AudioServiceReceiver(Audio41443 activity) {
      super();

      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Broadcasts that arrive while the service plays a different playlist leave this screen's
      // controls untouched.
      if (activity.isPlayingPlaylist()) {
         if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
            int playerTypeInt = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
            BaseAdapter listAdapter;

            // Enum.valueOf throws if the extra is missing or names no PlaybackState, so the sender
            // must supply a valid state name.
            PlaybackState state = PlaybackState.valueOf(stateString);
            switch (state) {
            // Paused starts the progress timer, which blinks the current time.
            case Paused:
               activity.updatePlayPauseButtons(false);
               if (activity.progressHelper != null) {
                  activity.progressHelper.start();
               }
               break;

            case Playing:
               activity.refreshSeekBar();
               activity.updatePlayPauseButtons(true);
               // Blinking can leave the time view hidden, so stopping the timer is followed by
               // making the view visible again.
               if (activity.progressHelper != null && activity.timeCurrentView != null) {
                  activity.progressHelper.stop();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
               }
               break;

            // A track is starting. The title comes from the service, and the seek bar and elapsed
            // time are reset to zero before any position broadcast arrives.
            case Preparing:
               if (activity.audioService != null) {
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }
               activity.updatePlayPauseButtons(true);
               if (activity.progressHelper != null && activity.timeCurrentView != null) {
                  activity.progressHelper.stop();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
               }
               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0);
               }
               activity.setCurrentTime("0:00");
               break;

            case Stopped:
               // onStop nulls seekBar, so it is looked up again before being reset.
               if (activity.seekBar == null) {
                  activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
               }
               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0);
               }
               activity.setCurrentTime("0:00");
               activity.updatePlayPauseButtons(false);
               if (activity.progressHelper != null && activity.timeCurrentView != null) {
                  activity.progressHelper.stop();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
               }
               // The title is blanked unless it already shows the no-track string.
               if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  activity.setTrackTitle("");
               }
               break;

            default:
               // Do nothing
               break;
            }
            // The list is redrawn after each state change so its rows match the new state.
            listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null) {
               listAdapter.notifyDataSetChanged();
            }
         } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // The seek bar and the elapsed-time text both take the position from the extra. A
               // missing extra counts as 0.
               int nextPosition = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(nextPosition);
               activity.setCurrentTime(TimeFormatter.format(nextPosition));
            }
         } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
            // Empty or missing text shows the no-track string. While the service is stopped, any
            // other text becomes a blank title, unless the title already shows the no-track
            // string.
            if (text == null || text.length() == 0) {
               text = activity.getString(R.string.no_track);
            } else if (activity.audioService != null &&
                  activity.audioService.getState() == PlaybackState.Stopped &&
                  activity.statusText != null &&
                  !activity.statusText.equals(activity.getString(R.string.no_track))) {
               text = "";
            }
            activity.setTrackTitle(text);
         } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
         } else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action)) {
            // Only a non-null message replaces the title.
            String errorMsg = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
            if (errorMsg != null) {
               activity.setTrackTitle(errorMsg);
            }
         }
      }
   }
}
