/*
 * Turns playback-service broadcasts into updates of the activity's playback controls. onReceive
 * reads the intent action and acts only while the activity's playlist is the one the service plays
 * (isPlayingPlaylist); otherwise every broadcast is dropped. State changes drive the play/pause
 * buttons, seek bar, current-time text and blink timer, and then ask the list to redraw. Position,
 * now-playing text and error broadcasts each update one piece of that UI. The receiver writes
 * straight into the activity's package-visible fields, so it relies on registerReceiver's default
 * delivery on the main thread.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio41422$AudioServiceReceiver
	extends BroadcastReceiver
{
	final Audio41422 activity;

	/**
	 * Keeps the activity whose views and fields every callback updates. The activity creates and
	 * registers this receiver in onStart and unregisters it in onStop, so callbacks only arrive
	 * between those two calls.
	 */
	public Audio41422$AudioServiceReceiver(Audio41422 context)
	{
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Broadcasts are ignored while another playlist is playing, so these controls never show a
		// session this screen is not listing.
		if (activity.isPlayingPlaylist())
		{
			if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.STATE_CHANGED".equals(action))
			{
				String stateExtra = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.STATE");
				intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PLAYER_TYPE", 0);

				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so the sender must supply
				// a valid PlaybackState name.
				PlaybackState state = PlaybackState.valueOf(stateExtra);
				switch (state)
				{
					// Preparing: the title comes from the service, pause is shown, the blink timer
					// stops and the position resets to 0:00.
					case Preparing:
						if (activity.audioService != null)
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						// After stopping the blink timer the time view is set visible, whatever
						// state the blink left it in.
						if ((activity.progressTimer != null) && (activity.timeCurrentView != null))
						{
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}

						activity.setCurrentTimeText("0:00");
						break;

					case Playing:
					{
						// refreshPlaybackUi reloads duration, position and title from the service
						// and may schedule the position updater; pause is then shown.
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);

						//stop blinking the current time
						if ((activity.progressTimer != null) && (activity.timeCurrentView != null))
						{
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						break;
					}

					// Paused shows the play button and starts the blink timer, which from then on
					// controls the time view's visibility.
					case Paused:
						activity.updatePlayPauseButtons(false);

						//blink the current time while paused
						if (activity.progressTimer != null)
						{
							activity.progressTimer.start();
						}
						break;

					case Stopped:
					{
						//reset the seek position
						if (activity.seekBar == null)
						{
							// onStop clears the seek bar field, so it is looked up again here; the
							// other branches just skip a null seek bar.
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}

						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}

						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);

						if ((activity.progressTimer != null) && (activity.timeCurrentView != null))
						{
							activity.progressTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						// The title is cleared only when it is not already the no-track text, so
						// that placeholder survives a stop; a null statusText also leaves the
						// title alone.
						if ((activity.statusText != null) && (activity.statusText.equals(activity.getString(R.string.no_track)) == false))
						{
							activity.setTrackTitle("");
						}
						break;
					}

					default:
						break;
				}

				// After every STATE_CHANGED, including unhandled states, the list is redrawn so
				// its rows can reflect the new state. The cast expects the adapter to be a
				// BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// The same value sets the seek bar progress and the time text, so it must use
					// the unit of the max set from getDuration in refreshPlaybackUi. Nothing
					// changes while the seek bar is null.
					int seekPosition = intent.getIntExtra("com.dalvitix.dev24.swahiliaudiobible.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.dalvitix.dev24.swahiliaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.NOW_PLAYING_TEXT");

				// A missing or empty text becomes the no-track string. Otherwise, while the
				// service is stopped and a real title is showing, the title is blanked, matching
				// the Stopped branch.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
				{
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && (activity.statusText.equals(activity.getString(R.string.no_track)) == false))
				{
					//don't show the now playing text while stopped
					nowPlayingText = "";
				}

				activity.setTrackTitle(nowPlayingText);
			}
			else if (("com.dalvitix.dev24.swahiliaudiobible.broadcast.TRACK_CHANGED".equals(action) == false)
				&& "com.dalvitix.dev24.swahiliaudiobible.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
