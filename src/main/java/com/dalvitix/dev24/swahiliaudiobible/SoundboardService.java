/*
 * A playback service for short sounds, built on AudioService with its own set of action strings.
 * onStartCommand sends each known action to the matching base-class method, and a repeated PLAY
 * while a sound is playing first rewinds to the start. When the player is prepared, the service
 * marks itself as playing, shows a notification and moves to the foreground. The event hooks are
 * left empty, so this class adds no extra work to them.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService 
{
	@Override
	final int getKind()
	{
		return 1;
	}
	
	@Override
	public final String getPlayAction()
	{
		return "com.dalvitix.dev24.swahiliaudiobible.soundboard.action.PLAY";
	}
	
	@Override
	public final String getPauseAction()
	{
		return "com.dalvitix.dev24.swahiliaudiobible.soundboard.action.PAUSE";
	}
	
	@Override
	public final String getStopAction()
	{
		return "com.dalvitix.dev24.swahiliaudiobible.soundboard.action.STOP";
	}
	
	@Override
	public final String getNextAction()
	{
		return "com.dalvitix.dev24.swahiliaudiobible.soundboard.action.SKIP";
	}
	
	@Override
	public final String getPreviousAction()
	{
		return "com.dalvitix.dev24.swahiliaudiobible.soundboard.action.REWIND";
	}
	
	/**
	 * Focus is requested only when not already held. If the request fails or there is no helper,
	 * the state is left as it was, and the next call tries again.
	 */
	@Override
	final void refreshFocusState()
	{
		if(focusState != FocusState.Focused)
		{
			if(focusHelper != null)
			{
				if(focusHelper.requestFocus(3))
					focusState = FocusState.Focused;
			}
		}
	}
	
	public SoundboardService() 
	{
		
	}
	
	@Override
	final void playFromIntent(Intent intent)
	{
		// rewind to the start if a sound is already playing
		if(playbackState == PlaybackState.Playing)
		{
			if(playerControl != null)
			{
				// The rewind happens only if the player reports SEEK_TO support; either way, the
				// base class then handles the intent.
				if(playerControl.supports(PlayerCommand.SEEK_TO))
					playerControl.seekTo(0);				
			}
		}
		
		super.playFromIntent(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Each bind returns a new binder that wraps this service.
		return new ServiceBinder(this);
	}
	
	@Override
	final int getSourceType()
	{
		return 2;
	}
	
	/**
	 * These hooks are empty, so rewind, pause, stop, skip and URL events trigger no extra work in
	 * this class.
	 */
	@Override
	protected final void onRewound()
	{
			
	}		
	
	@Override
	protected final void onPaused()
	{
		
	}
	
	@Override
	protected final void onStopped()
	{
		
	}	
	
	@Override
	protected final void onSkipped()
	{
		
	}		
	
	@Override
	protected final void onSourceUrl(final String url)
	{
		
	}	
	
	@Override
	protected final void onSourceUrlWithOffset(String url, long offset)
	{
		
	}				
	
	@Override
	public void onPrepared(MediaPlayer player)
	{
		// The state is set before the notification and the foreground call, so anything reading
		// the state during them sees Playing.
		setPlaybackState(PlaybackState.Playing);		
        
		// The notification text is the now-playing text followed by the playing label in
		// parentheses.
		showNotification(getNowPlayingText() 
				+ " (" + getString(R.string.audio_notification_playing) + ")");

		startForeground();		
	}	

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
		// A null intent or an unknown action does nothing. URL, PAUSE_IF_PLAYING and
		// PLAY_IF_PAUSED are accepted here even though they have no getter.
		if(intent != null)
		{
			final String action = intent.getAction();
			if("com.dalvitix.dev24.swahiliaudiobible.soundboard.action.PLAY".equals(action)) 
			{
				playFromIntent(intent);
			} 
			else if("com.dalvitix.dev24.swahiliaudiobible.soundboard.action.PAUSE".equals(action)) 
			{
				pause(true);
			} 
			else if ("com.dalvitix.dev24.swahiliaudiobible.soundboard.action.SKIP".equals(action)) 
			{		
				skip();
			} 
			else if ("com.dalvitix.dev24.swahiliaudiobible.soundboard.action.STOP".equals(action)) 
			{		
				stop();
			} 		
			else if ("com.dalvitix.dev24.swahiliaudiobible.soundboard.action.REWIND".equals(action)) 
			{		
				rewind();
			} 	
			else if("com.dalvitix.dev24.swahiliaudiobible.soundboard.action.URL".equals(action)) 
			{
				playUrl(intent);
			}
			else if("com.dalvitix.dev24.swahiliaudiobible.soundboard.action.PAUSE_IF_PLAYING".equals(action))
			{
				pauseIfPlaying();
			}
			else if("com.dalvitix.dev24.swahiliaudiobible.soundboard.action.PLAY_IF_PAUSED".equals(action))
			{
				playIfPaused(intent);
			}
		}   		
     
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // intents are still pending.
        return START_NOT_STICKY;
    }   
}
