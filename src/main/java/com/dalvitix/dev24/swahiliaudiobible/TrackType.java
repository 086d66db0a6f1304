package com.dalvitix.dev24.swahiliaudiobible;

import java.util.Locale;

/**
 * Where a track's audio comes from. In the track arrays (AudioNNNNN_track_types) each entry is
 * the lower-case name of a constant: "asset", "file", "url", "stream" or "playlist".
 */
public enum TrackType
{
	/** A file shipped in the app's assets, under the playlist's folder. */
	ASSET,
	/** A file on the device, given by its path. */
	FILE,
	/** A remote file (http URL) that can be streamed or downloaded. */
	URL,
	/** A live stream (http URL); it has no fixed length and cannot be downloaded. */
	STREAM,
	/** An http URL of an M3U playlist, replaced by its tracks when the playlist is expanded. */
	PLAYLIST;

	/**
	 * Returns true for a live stream.
	 */
	public boolean isLiveStream()
	{
		return this == STREAM;
	}

	/**
	 * Returns the type named by a track-array word. An empty or unknown word is read from the file
	 * entry instead: an http(s) URL is URL, a path starting with "/" is FILE, anything else ASSET.
	 */
	public static TrackType fromString(String word, String file)
	{
		if ((word != null) && (word.trim().length() > 0))
		{
			try
			{
				return valueOf(word.trim().toUpperCase(Locale.US));
			}
			catch (IllegalArgumentException e)
			{
			}
		}
		if ((file != null) && (file.startsWith("http://") || file.startsWith("https://")))
		{
			return URL;
		}
		if ((file != null) && file.startsWith("/"))
		{
			return FILE;
		}
		return ASSET;
	}
}
