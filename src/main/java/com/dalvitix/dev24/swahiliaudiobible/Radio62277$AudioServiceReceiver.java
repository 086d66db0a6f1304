/*
 * Turns the audio service's broadcasts into updates of the Radio62277 screen, reaching directly
 * into its package-private fields and helpers. A broadcast is ignored unless the service is
 * playing the activity's own playlist, so playback started from another screen never moves these
 * controls. State changes drive the play/pause buttons, the update timer, the time display and the
 * list rows. Position broadcasts move the seek bar and time text, and text and error broadcasts
 * replace the track title. The activity creates and registers this receiver in onStart and drops
 * it in onStop.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the now-playing controls from audio service broadcasts.
 */
public class Radio62277$AudioServiceReceiver extends BroadcastReceiver {
	final Radio62277 radio;

	public Radio62277$AudioServiceReceiver(Radio62277 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// isPlayingCurrentPlaylist compares playlists with isSamePlaylist, so a reloaded copy of
		// the same playlist still passes this check.
		if (radio.isPlayingCurrentPlaylist()) {
			if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				// Update the play/pause button based on new play state
				String stateName = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
				intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws when the STATE extra is missing or names no PlaybackState
				// constant, so senders must include a valid name.
				switch (PlaybackState.valueOf(stateName)) {
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					// The update timer runs only while paused (see the Paused case). Stopping it
					// here and forcing the time view visible means the time is not left in
					// whatever visibility the timer last set.
					if (radio.updateTimer != null && radio.timeCurrentView != null) {
						radio.updateTimer.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
					
				case Stopped:
					// onStop clears seekBar, so a stop that arrives after the activity restarts
					// looks the view up again before resetting it.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.updateTimer != null && radio.timeCurrentView != null) {
						radio.updateTimer.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// Leaves the title alone when it already shows the no_track text, and blanks
					// it otherwise.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
					
				case Playing:
					radio.updateNowPlayingUi();
					
					radio.updatePlayPauseButtons(true);
					if (radio.updateTimer != null && radio.timeCurrentView != null) {
						radio.updateTimer.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
					
				case Paused:
					radio.updatePlayPauseButtons(false);
					if (radio.updateTimer != null) {
						radio.updateTimer.start();
					}
					break;
					
				default:
					break;
				}
				// Redraws the rows after every state change so that rows drawn from the playlist's
				// state match the service.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				// The same SEEK_POSITION value feeds both the seek bar and TimeFormatter, so both
				// must use the same units; a missing extra resets to 0.
				if (radio.seekBar != null) {
					final int seekPosition = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					final int seekPosition = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
				// A null or empty text shows no_track. A real text is still blanked when the
				// service has stopped and the title does not already read no_track.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = radio.getString(R.string.no_track);
				} else if (radio.audioService != null) {
					if (radio.audioService.getState() == PlaybackState.Stopped
							&& radio.statusText != null
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						// Player is stopped; clear the status text
						nowPlaying = "";
					}
				}
				radio.setTrackTitle(nowPlaying);
			} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no update here
			} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
