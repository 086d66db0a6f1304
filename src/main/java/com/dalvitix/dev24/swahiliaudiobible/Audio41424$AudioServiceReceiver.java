/*
 * Mirrors the audio service's playback broadcasts onto the activity's controls: track title,
 * play/pause buttons, seek bar, current-time label and the paused blink timer. Every broadcast is
 * ignored unless the activity's playlist is the one the service is playing. The activity passed to
 * the constructor is the shared state that each handler reads and writes. After a state change the
 * list adapter is told to redraw, so the rows follow the new state.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio41424$AudioServiceReceiver extends BroadcastReceiver {

	final Audio41424 activity;

	public Audio41424$AudioServiceReceiver(final Audio41424 audioActivity) {
		super();
		activity = audioActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Audio41424 audioActivity = activity;
		String action = intent.getAction();

		// Broadcasts for any other playlist are dropped, so these controls only ever reflect this
		// screen's own playlist.
		if (audioActivity.isPlayingPlaylist()) {
			if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
				int playerType = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);

				// Enum.valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing.
				switch (PlaybackState.valueOf(state)) {
				// Preparing shows the pause button as if playing and rewinds the seek bar and time
				// label to zero before any audio arrives.
				case Preparing:
					if (audioActivity.audioService != null) {
						audioActivity.setTrackTitle(audioActivity.audioService.getNowPlayingText());
					}

					audioActivity.updatePlayPauseButtons(true);
					audioActivity.stopProgressTimer();

					if (audioActivity.seekBar != null) {
						audioActivity.seekBar.setProgress(0);
					}

					audioActivity.setCurrentTime("0:00");
					break;

				// Stopped rewinds the seek bar, shows the play button and stops the blink.
				case Stopped:
					audioActivity.resetSeekBar();
					audioActivity.updatePlayPauseButtons(false);
					audioActivity.stopProgressTimer();

					if (audioActivity.statusText != null) {
						// The title is cleared unless it already shows the no-track placeholder,
						// which is kept as it is.
						if (!audioActivity.statusText.equals(audioActivity.getString(R.string.no_track))) {
							audioActivity.setTrackTitle("");
						}
					}
					break;

				// updateSeekBar rereads duration and position from the service and schedules the
				// periodic seek updater while playing.
				case Playing:
					audioActivity.updateSeekBar();
					audioActivity.updatePlayPauseButtons(true);
					audioActivity.stopProgressTimer();
					break;

				// Paused starts the timer that blinks the current time.
				case Paused:
					audioActivity.updatePlayPauseButtons(false);
					audioActivity.startProgressTimer();
					break;

				default:
					break;
				}

				// The redraw runs after every state change, whichever case matched.
				BaseAdapter adapter = (BaseAdapter) audioActivity.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				if (audioActivity.seekBar != null) {
					// The position is used both as the seek bar progress and as the formatted
					// time, so it is in the same unit as the bar's max, which updateSeekBar sets
					// from getDuration.
					int position = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
					audioActivity.seekBar.setProgress(position);
					audioActivity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");

				// A null or empty text falls back to the no-track placeholder.
				if ((text == null) || (text.length() == 0)) {
					text = audioActivity.getString(R.string.no_track);
				}
				else if (audioActivity.audioService != null) {
					// When the service is stopped, a real title is replaced by an empty string,
					// matching the Stopped case; a title that is already the placeholder is left
					// alone.
					if (audioActivity.audioService.getState() == PlaybackState.Stopped) {
						if ((audioActivity.statusText != null) &&
								(!audioActivity.statusText.equals(audioActivity.getString(R.string.no_track)))) {
							text = "";
						}
					}
				}

				audioActivity.setTrackTitle(text);
			} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes are followed by state and text broadcasts
			} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action)) {
				// A null message leaves the title unchanged.
				String message = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");

				if (message != null) {
					audioActivity.setTrackTitle(message);
				}
			}
		}
	}
}
