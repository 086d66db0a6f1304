package com.dalvitix.dev24.swahiliaudiobible;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up the audio focus for {@link AudioService}. A loss of focus only clears the
 * service's focus state; the service asks again the next time it plays.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
	private final AudioService service;
	private final AudioManager audioManager;

	AudioFocusHelper(AudioService service)
	{
		this.service = service;
		this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * @param durationHint an AudioManager.AUDIOFOCUS_GAIN* value
	 * @return true if the focus was granted
	 */
	boolean requestFocus(int durationHint)
	{
		return (audioManager != null)
				&& (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint)
						== AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	}

	/**
	 * Gives the focus back.
	 */
	void abandonFocus()
	{
		if (audioManager != null)
		{
			audioManager.abandonAudioFocus(this);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		if (focusChange != AudioManager.AUDIOFOCUS_GAIN)
		{
			service.focusState = FocusState.NotFocused;
		}
	}
}
