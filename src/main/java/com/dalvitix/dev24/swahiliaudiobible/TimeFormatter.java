package com.dalvitix.dev24.swahiliaudiobible;

/**
 * Formats playback positions and durations.
 */
final class TimeFormatter
{
	private TimeFormatter()
	{

	}

	/**
	 * @param ms a position or duration in milliseconds
	 * @return "m:ss", e.g. "0:00" or "12:05"
	 */
	static String format(int ms)
	{
		int seconds = ms / 1000;
		int secs = seconds % 60;
		return (seconds / 60) + ((secs < 10) ? ":0" : ":") + secs;
	}
}
