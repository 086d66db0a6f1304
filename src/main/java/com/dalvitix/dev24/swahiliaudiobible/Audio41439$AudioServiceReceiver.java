/*
 * Relays the playback service's broadcasts into the audio screen's controls. Each intent is
 * dropped unless the screen's playlist is the one the service holds. Otherwise the action picks
 * the update. State changes reset or refresh the seek bar, the play and pause buttons and the
 * elapsed-time blink timer. Position changes move the seek bar and the elapsed time, and text and
 * error broadcasts set the track title. The receiver reads and writes the activity's
 * package-visible fields directly rather than going through getters.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio41439$AudioServiceReceiver extends BroadcastReceiver {
	final Audio41439 activity;
	
	public Audio41439$AudioServiceReceiver(final Audio41439 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Handle the state changes only when this audio activity is playing
		// the playlist.
		if (!activity.isPlayingPlaylist()) {
			return;
		}
		if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
			int playerType =
				intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 
				0);
			// The state extra must name a PlaybackState constant; a missing name or one that is
			// not a constant makes valueOf throw.
			PlaybackState state = PlaybackState.valueOf(stateName);
			switch (state) {
				// Preparing shows the pause button, stops the elapsed-time blink timer with the
				// time view left visible, and zeroes the seek bar and time for the new track.
				case Preparing :
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressUpdater != null &&
						activity.timeCurrent != null) {
						activity.progressUpdater.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					// Clear previous display data.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped :
					// onStop clears the seek bar reference, so it is looked up again before being
					// reset.
					if (activity.seekBar == null) {
						activity.seekBar =
							(SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressUpdater != null &&
						activity.timeCurrent != null) {
						activity.progressUpdater.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					// The title is blanked unless it already shows the no-track text, which is
					// kept.
					if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing :
					// updateSeekBar re-reads the duration and position from the service and posts
					// the progress task while the service is playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressUpdater != null &&
						activity.timeCurrent != null) {
						activity.progressUpdater.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				case Paused :
					activity.updatePlayPauseButtons(false);
					// While paused, the timer runs the visibility toggle task on the elapsed time;
					// every other handled state stops it and makes the view visible again.
					if (activity.progressUpdater != null) {
						activity.progressUpdater.start();
					}
					break;
				default : break;
			}
			// Rows are redrawn after every state change, including states with no case above, so
			// the adapter re-reads the playlist.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				int seekPosition =
					intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				// Set current elapsed time.
				activity.setCurrentTimeText(
					TimeFormatter.format(seekPosition));
			}
		} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED"
			.equals(action)) {
			// Display the "Now Playing" text.
			String nowPlaying =
				intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
			// A missing or empty text falls back to the no-track string. A stopped service instead
			// blanks the title, unless the title already shows the no-track string.
			if (nowPlaying == null || nowPlaying.length() == 0) {
				nowPlaying = activity.getString(R.string.no_track);
			} else if (activity.audioService != null && 
				activity.audioService.getState() == PlaybackState.Stopped &&
				activity.statusText != null &&
				!activity.statusText.equals(activity.getString(R.string.no_track))) {
				nowPlaying = "";
			}
			activity.setTrackTitle(nowPlaying);
		} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
			
		} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action)) {
			// Display the error message.
			String message = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the title as it is.
			if (message != null) {
				activity.setTrackTitle(message);
			}
		}
	}
}
