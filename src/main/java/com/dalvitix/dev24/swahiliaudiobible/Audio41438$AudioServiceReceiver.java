/*
 * Turns four playback broadcasts into updates on the activity's controls. State changes drive the
 * play and pause buttons, the blinking time, the seek bar and the list rows. Position updates move
 * the seek bar and the time text, and now-playing or error text goes to the track title. The
 * receiver reads audioService, seekBar and statusText straight from the activity it was given, and
 * checks them for null before use, since they come and go with binding and onStop().
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors AudioService broadcasts onto the activity's controls. Every broadcast is ignored while
 * the service plays a different playlist.
 */
public class Audio41438$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Fixed at construction; every branch works through this activity's fields and static helpers.
     */
    final Audio41438 audio;

    public Audio41438$AudioServiceReceiver(Audio41438 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Calling equals() on the literal means a null action matches no branch.
        String action = intent.getAction();
        // isPlayingPlaylist() is also false when the service isn't bound or no playlist is loaded,
        // so broadcasts that arrive before the connection change nothing.
        if (audio.isPlayingPlaylist())
        {
            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name. Enum.valueOf() throws for null
                // or unknown text.
                switch (PlaybackState.valueOf(state))
                {
                    // Preparing: shows the pause button and the now-playing text, with progress at
                    // 0:00.
                    case Preparing:
                        if (audio.audioService != null)
                        {
                            audio.setTrackTitle(audio.audioService.getNowPlayingText());
                        }
                        Audio41438.showPlayPause(audio, true);
                        Audio41438.stopBlinking(audio);
                        if (audio.seekBar != null)
                        {
                            audio.seekBar.setProgress(0);
                        }
                        Audio41438.setCurrentTimeText(audio, "0:00");
                        break;

                    case Stopped:
                        // resetProgress() looks the seek bar up again if onStop() cleared it,
                        // while the Preparing branch skips a null seekBar.
                        Audio41438.resetProgress(audio);
                        Audio41438.showPlayPause(audio, false);
                        Audio41438.stopBlinking(audio);
                        // The title is blanked on stop, unless it already shows the no_track
                        // placeholder.
                        if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
                        {
                            audio.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        Audio41438.shouldUpdateControls();
                        // updateSeekBar() reads duration and position from the service, posts the
                        // one-second progress tick while it plays, and sets the buttons, which the
                        // next line sets again.
                        audio.updateSeekBar();
                        Audio41438.showPlayPause(audio, true);
                        Audio41438.stopBlinking(audio);
                        break;

                    case Paused:
                        Audio41438.showPlayPause(audio, false);
                        // While paused, the current time blinks until the next Preparing, Playing
                        // or Stopped broadcast.
                        Audio41438.startBlinking(audio);
                        break;

                    // Other states leave buttons, blinking and title as they are, but the rows
                    // below are still redrawn.
                    default:
                        break;
                }
                // Rows are redrawn after every state change so their indicators follow the player.
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            } else
            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action))
            {
                if (audio.seekBar != null)
                {
                    // A missing extra reads as 0 and moves the bar to its start.
                    int position = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(position);
                    Audio41438.setCurrentTimeText(audio, Audio41438.formatTime(position));
                } else
                {
                    Audio41438.shouldLogPosition();
                }
            } else
            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Audio41438.shouldShowNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track placeholder. While stopped, any other title is
                // replaced with blank text.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = audio.getString(R.string.no_track);
                } else
                if (audio.audioService != null && audio.audioService.getState() == PlaybackState.Stopped && audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }
                // setTrackTitle() also stores the text in statusText, which the Stopped checks
                // read on later broadcasts.
                audio.setTrackTitle(nowPlayingText);
            } else
            if (!"com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action)
                    && "com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action))
            {
                String errorMsg = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (errorMsg != null)
                {
                    audio.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
