/*
 * Updates the list screen from the audio service's broadcasts, but only while the service holds
 * the same playlist as the screen. State broadcasts switch the play and pause buttons, start or
 * stop the elapsed-time blink, reset the seek bar, and then redraw the list rows. Position,
 * now-playing text and error broadcasts update the seek bar, the time label and the title.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio41446$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Audio41446 activity;
  
  public Audio41446$AudioServiceReceiver(Audio41446 paramAudio41446)
  {
    activity = paramAudio41446;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    
    // Broadcasts are ignored unless isPlaylistPlaying holds, meaning the service's playlist is the
    // one this screen shows.
    if (!activity.isPlaylistPlaying()) {
      return;
    }
    
    if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action))
    {
      String stateName = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
      intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
      // The state name must match a PlaybackState constant; a null or unknown name makes valueOf
      // throw.
      switch (PlaybackState.valueOf(stateName))
      {
      // Preparing shows the new title and the pause button, and resets the position to zero.
      case Preparing:
        if (activity.audioService != null) {
          activity.setTrackTitle(activity.audioService.getNowPlayingText());
        }
        activity.updatePlayPauseButtons(true);
        activity.stopTimeBlink();
        if (activity.seekBar != null) {
          activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
        break;
      case Stopped:
        activity.resetProgress();
        activity.updatePlayPauseButtons(false);
        activity.stopTimeBlink();
        // On stop the title is blanked, unless no status was set or it already shows the no_track
        // string.
        if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
          activity.setTrackTitle("");
        }
        break;
      case Playing:
        activity.updateSeekBar();
        activity.updatePlayPauseButtons(true);
        activity.stopTimeBlink();
        break;
      case Paused:
        activity.updatePlayPauseButtons(false);
        activity.startTimeBlink();
        break;
      default:
        break;
      }
      // Rows are redrawn after every state broadcast so they reflect the new state.
      BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action))
    {
      if (activity.seekBar != null)
      {
        int position = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
        activity.seekBar.setProgress(position);
        activity.setCurrentTime(TimeFormatter.format(position));
      }
    }
    else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      String text = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
      // Null or empty text shows no_track; other text is blanked while the service is stopped,
      // unless the status already reads no_track.
      if ((text != null) && (text.length() != 0))
      {
        if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)
            && (activity.statusText != null)
            && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
          text = "";
        }
      }
      else
      {
        text = activity.getString(R.string.no_track);
      }
      activity.setTrackTitle(text);
    }
    else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action))
    {
      String errorMessage = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
      // A null message leaves the current title in place.
      if (errorMessage != null) {
        activity.setTrackTitle(errorMessage);
      }
    }
  }
}
