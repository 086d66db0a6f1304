/*
 * Turns the audio service's playback broadcasts into updates of the Audio41442 screen. State
 * changes drive the play and pause buttons, the progress timer and the seek bar; position updates
 * move the seek bar; text updates set the track title; and errors replace the title. Every
 * broadcast is dropped while the activity's playlist is not the one the service holds, so another
 * playlist playing in the background never changes this screen. The receiver only calls back into
 * the activity's package-level methods and fields.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio41442$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views are updated. The constructor sets it once, and onStart builds the
     * receiver before registering it.
     */
    final Audio41442 audio;
    
    public Audio41442$AudioServiceReceiver (Audio41442 audio)
    {
        this.audio = audio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        // isPlaylistActive needs a bound service that holds the same playlist as the activity, so
        // broadcasts that arrive before binding, or that concern another playlist, are ignored.
        if (audio.isPlaylistActive())
        {        
            if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action))
            {
                String stateString = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
                
                intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
                
                // valueOf needs the exact name of a PlaybackState constant; a missing or unknown
                // state extra makes it throw instead of reaching the default branch.
                PlaybackState state = PlaybackState.valueOf(stateString);
             
                switch (state)
                {
                // A new track is starting: the title comes from the service when one is bound, the
                // buttons switch to pause, and the seek bar and elapsed time restart at zero.
                case Preparing:
                    if (audio.audioService != null)
                    {
                        audio.setTrackTitle(audio.audioService.getNowPlayingText());
                    }
                    
                    audio.updatePlayPauseButtons(true);
                    
                    audio.startProgressTimer();
                    
                    if (audio.seekBar != null)
                    {
                        audio.seekBar.setProgress(0);
                    }
                    
                    audio.setTimeCurrent("0:00");
                    break;

                case Paused:
                    audio.updatePlayPauseButtons(false);
                    
                    audio.stopProgressTimer();
                    break;
                    
                // On stop the title is cleared, unless statusText is null or already shows the
                // no_track text, so that message survives a stop.
                case Stopped:
                    audio.resetSeekBar();
                    
                    audio.updatePlayPauseButtons(false);
                    
                    audio.stopProgressTimer();
                    
                    if ((audio.statusText != null) && ! audio.statusText.equals(audio.getString(R.string.no_track)))
                    {
                        audio.setTrackTitle("");
                    }
                    
                    break;
                    
                // Playing reloads duration and position from the service through updateSeekBar
                // before the timer starts.
                case Playing:
                    audio.updateSeekBar();
                    
                    audio.updatePlayPauseButtons(true);
                    
                    audio.startProgressTimer();
                    break;
                    
                default:
                    break;
                }
                
                // Every handled state change redraws the list rows so they reflect the new state.
                BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
                
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action))
            {
                // A position update is applied only once the seek bar has been looked up; the
                // value goes to the bar and, formatted by TimeFormatter, to the elapsed-time text.
                if (audio.seekBar != null)
                {
                    int position = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
                    
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent(TimeFormatter.format(position));
                }
            }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String trackTitle = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
                
                // A missing or empty text becomes the no_track string. A real title is still
                // replaced by an empty one when the service is stopped and the screen does not
                // show no_track, matching the Stopped case above.
                if ((trackTitle == null) || (trackTitle.length() == 0))
                {
                    trackTitle = audio.getString(R.string.no_track);
                }
                else
                {
                    if ((audio.audioService != null) && (audio.audioService.getState() == PlaybackState.Stopped))
                    {
                        if ((audio.statusText != null) && ! audio.statusText.equals(audio.getString(R.string.no_track)))
                        {
                            trackTitle = "";
                        }
                    }
                }
                
                audio.setTrackTitle(trackTitle);
            }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action))
            {
                // An error from the service shows its message in the title field; an error
                // broadcast without a message leaves the title as it was.
                String error = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
                
                if (error != null)
                {
                    audio.setTrackTitle(error);
                }
             }
        }
    }
}
