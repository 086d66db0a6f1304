package com.dalvitix.dev24.swahiliaudiobible;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a screen's playlist. With {@link #setTracks} the tracks come from the screen's four track
 * arrays at once; without tracks it builds the compact playlist that the playlist manager expands.
 * The setters return the builder so that calls chain.
 */
public class PlaylistBuilder
{
	private String id;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String owner = "";

	/**
	 *	Creates a builder for the screen; the resources are read from the context given to
	 *	{@link #setTracks}.
	 */
	public PlaylistBuilder(Context context)
	{
	}

	/**
	 *	Sets the identifier, which is also the assets folder of the asset tracks.
	 */
	public PlaylistBuilder setId(String id)
	{
		this.id = id;
		return this;
	}

	/**
	 *	Adds the tracks of four parallel string arrays: file (asset file name, file path or http
	 *	URL), title, description and type word (see {@link TrackType}). Entries to expand
	 *	("playlist") are left out: only the playlist manager expands them.
	 */
	public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId)
	{
		Resources resources = context.getResources();
		String[] files = resources.getStringArray(filesResId);
		String[] titles = resources.getStringArray(titlesResId);
		String[] descriptions = resources.getStringArray(descriptionsResId);
		String[] types = resources.getStringArray(typesResId);
		for (int i = 0; i < files.length; i++)
		{
			TrackType type = TrackType.fromString((i < types.length) ? types[i] : null, files[i]);
			if (type != TrackType.PLAYLIST)
			{
				items.add(new AudioItem(files[i], (i < titles.length) ? titles[i] : "", (i < descriptions.length) ? descriptions[i] : "", type));
			}
		}
		return this;
	}

	public PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode)
	{
		this.loadMode = loadMode;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode)
	{
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
		return this;
	}

	/**
	 *	Sets the class name of the screen that owns the playlist.
	 */
	public PlaylistBuilder setOwner(String owner)
	{
		this.owner = owner;
		return this;
	}

	/**
	 *	Returns the playlist, shuffled if the mode is SHUFFLE, or null if no identifier was set.
	 */
	public Playlist build()
	{
		if (id == null)
		{
			return null;
		}
		Playlist playlist = new Playlist(id, "", items);
		playlist.loadMode = loadMode;
		playlist.owner = owner;
		playlist.setPlaylistMode(playlistMode);
		playlist.setRepeatMode(repeatMode);
		if (playlistMode == PlaylistMode.SHUFFLE)
		{
			playlist.shuffle();
		}
		return playlist;
	}
}
