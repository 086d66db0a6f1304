/*
 * Mirrors AudioService broadcasts onto an Audio41433 screen, but only while the service is playing
 * that screen's playlist. State changes switch the play and pause buttons, start or stop the time
 * blink, reset or refresh the seek bar and title, and then redraw the list. Position, now-playing
 * text and error broadcasts each update the seek bar and time, or the title. The activity passed
 * to the constructor is the one whose fields and static helpers are changed.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio41433$AudioServiceReceiver extends BroadcastReceiver {

	final Audio41433 activity;

	public Audio41433$AudioServiceReceiver(final Audio41433 audioActivity) {
		this.activity = audioActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Every action is ignored unless isPlayingPlaylist holds, so playback of another screen's
		// playlist never changes this screen's controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
				intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant; valueOf throws for an
				// unknown name or null.
				switch (PlaybackState.valueOf(stateName)) {

				// A pause shows the play button and starts the blinking of the current time.
				case Paused:
					Audio41433.showPlaying(activity, false);
					Audio41433.startProgressBlink(activity);
					break;

				case Stopped:
					Audio41433.resetSeekBar(activity);
					Audio41433.showPlaying(activity, false);
					Audio41433.stopProgressBlink(activity);
					// The title is cleared on stop only when it is not already the no-track text,
					// so that message stays in place.
					if ((activity.statusText != null) &&
							!activity.statusText.equals(
									activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Preparing:
					// Preparing shows the new title and resets the bar and time to zero before any
					// position broadcast for the new track arrives.
					if (activity.audioService != null) {
						activity.setTrackTitle(
								activity.audioService.getNowPlayingText());
					}
					Audio41433.showPlaying(activity, true);
					Audio41433.stopProgressBlink(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Audio41433.setCurrentTimeText(activity, "0:00");
					break;

				case Playing:
					// updateSeekBar reads duration and position from the service and schedules
					// further progress updates while playing.
					activity.updateSeekBar();
					Audio41433.showPlaying(activity, true);
					Audio41433.stopProgressBlink(activity);
					break;

				default:
					break;
				}
				// The list is redrawn after every state broadcast, whichever state it named, so
				// rows can show the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION",
							0);
					activity.seekBar.setProgress(position);
					Audio41433.setCurrentTimeText(activity, Audio41433.formatTime(position));
				}
			} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				// An empty text means no track; a stopped service clears the
				// status text.
				String text = intent
						.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");
				if ((text != null) && (text.length() != 0)) {
					// Example: with the service Stopped, a title "X" and incoming text "Y", the
					// title becomes empty; if the title is the no-track text instead, "Y" is
					// shown.
					if ((activity.audioService != null)
							&& (activity.audioService.getState() == PlaybackState.Stopped)
							&& (activity.statusText != null)
							&& !activity.statusText.equals(
									activity
											.getString(R.string.no_track))) {
						text = "";
					}
				} else {
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Nothing to do when the track changes.
			} else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action)) {
				String status = intent
						.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title as it was.
				if (status != null) {
					activity.setTrackTitle(status);
				}
			}
		}
	}
}
