package com.dalvitix.dev24.swahiliaudiobible;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the UI thread every half second between start() and stop(); the screens
 * blink the current-time label with it while playback is paused.
 */
final class ProgressTimer
{
	private static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable callback;
	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			callback.run();
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	/**
	 * @param callback run on each tick
	 */
	ProgressTimer(Runnable callback)
	{
		this.callback = callback;
	}

	/**
	 * Starts ticking; a running timer starts over.
	 */
	void start()
	{
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, INTERVAL_MILLIS);
	}

	/**
	 * Stops ticking.
	 */
	void stop()
	{
		handler.removeCallbacks(tick);
	}
}
