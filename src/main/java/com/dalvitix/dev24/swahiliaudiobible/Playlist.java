package com.dalvitix.dev24.swahiliaudiobible;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A list of {@link AudioItem}s with a current track, a {@link PlaylistMode} (in SHUFFLE the tracks
 * play in a shuffled order while the list keeps its order, so an index is always a list row) and a
 * {@link RepeatMode}. Playlists are made by {@link PlaylistBuilder} (screens),
 * {@link PlaylistExpander} (playlist managers) and {@link PlaylistStore} (saved files).
 */
public class Playlist
{
	private static final Random random = new Random();

	/**
	 *	The identifier; it is also the asset folder of the playlist's asset tracks.
	 */
	private final String id;
	private final String title;
	private final List<AudioItem> items;

	/**
	 *	The play order in SHUFFLE mode: order[n] is the index of the n-th track to play.
	 */
	private int[] order;
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playbackState = PlaybackState.Stopped;

	String baseName = "";
	String extension = "";
	String description = "";
	String author = "";
	String language = "";
	String version = "";
	String category = "";
	String image = "";
	long created;
	String owner = "";
	PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;

	/**
	 *	Creates a playlist of the specified tracks, in sequential order.
	 */
	Playlist(String id, String title, List<AudioItem> items)
	{
		this.id = id;
		this.title = (title != null) ? title : "";
		this.items = new ArrayList<AudioItem>((items != null) ? items : Collections.<AudioItem>emptyList());
		order = new int[this.items.size()];
		for (int i = 0; i < order.length; i++)
		{
			order[i] = i;
		}
	}

	/**
	 *	Returns true if the track types name an entry to expand (type "playlist"), so the playlist
	 *	is made by the playlist manager rather than built at once. Note the argument order: types,
	 *	then files.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId)
	{
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] files = resources.getStringArray(filesResId);
		for (int i = 0; i < types.length; i++)
		{
			String file = (i < files.length) ? files[i] : null;
			if (TrackType.fromString(types[i], file) == TrackType.PLAYLIST)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 *	Called before playlists are compared. Comparisons read only the tracks, the order and the
	 *	identifier, which need no preparing, so there is nothing to do.
	 */
	public static void checkState()
	{
	}

	public String getId()
	{
		return id;
	}

	/**
	 *	The assets folder of the asset tracks (assets/&lt;folder&gt;/&lt;uri&gt;): the identifier.
	 */
	public String getFolder()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getBaseName()
	{
		return baseName;
	}

	public String getExtension()
	{
		return extension;
	}

	public String getDescription()
	{
		return description;
	}

	public String getAuthor()
	{
		return author;
	}

	public String getLanguage()
	{
		return language;
	}

	public String getVersion()
	{
		return version;
	}

	public String getCategory()
	{
		return category;
	}

	public String getImage()
	{
		return image;
	}

	/**
	 *	The creation time in milliseconds, 0 when unknown.
	 */
	public long getCreated()
	{
		return created;
	}

	/**
	 *	The tracks in list order (a copy).
	 */
	public List<AudioItem> getTracks()
	{
		return new ArrayList<AudioItem>(items);
	}

	public int size()
	{
		return items.size();
	}

	public boolean isValidIndex(int index)
	{
		return (index >= 0) && (index < items.size());
	}

	/**
	 *	The track at the index, or null for an invalid index.
	 */
	public AudioItem getItem(int index)
	{
		return isValidIndex(index) ? items.get(index) : null;
	}

	/**
	 *	The URI of the track at the index (its cache key), or null for an invalid index.
	 */
	public String getUri(int index)
	{
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	/**
	 *	The index of the track, compared with {@link AudioItem#isSame}, or -1.
	 */
	public int indexOf(AudioItem item)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (AudioItem.isSame(items.get(i), item))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 *	The index of the first track with the URI, or -1.
	 */
	public int indexOfUri(String uri)
	{
		for (int i = 0; (uri != null) && (i < items.size()); i++)
		{
			if (uri.equals(items.get(i).getUri()))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 *	The index of the current track, -1 for none.
	 */
	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(int index)
	{
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index)
	{
		return isValidIndex(index) && (index == currentIndex);
	}

	/**
	 *	The current track, or null for none.
	 */
	public AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	public PlaylistMode getPlaylistMode()
	{
		return playlistMode;
	}

	/**
	 *	Sets the mode; after switching to SHUFFLE callers call {@link #shuffle()} for a new order.
	 */
	public void setPlaylistMode(PlaylistMode playlistMode)
	{
		this.playlistMode = playlistMode;
	}

	public RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
	}

	public PlaybackState getPlaybackState()
	{
		return playbackState;
	}

	public void setPlaybackState(PlaybackState playbackState)
	{
		this.playbackState = playbackState;
	}

	/**
	 *	Makes a new random play order for SHUFFLE mode. The current track comes first, so that the
	 *	other tracks all follow it once.
	 */
	public void shuffle()
	{
		for (int i = order.length - 1; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			int swap = order[i];
			order[i] = order[j];
			order[j] = swap;
		}
		for (int position = 1; isValidIndex(currentIndex) && (position < order.length); position++)
		{
			if (order[position] == currentIndex)
			{
				order[position] = order[0];
				order[0] = currentIndex;
			}
		}
	}

	/**
	 *	Moves to the next track in the play order. A track that ended (COMPLETED) under ONE_TRACK
	 *	stays current; after the last track ALL_TRACKS starts again at the first, otherwise nothing
	 *	moves. With no current track the first track becomes current.
	 *
	 *	@return	false if there is no next track (the index is unchanged)
	 */
	public boolean moveToNext(AdvanceReason reason)
	{
		if (items.isEmpty())
		{
			return false;
		}
		if (!isValidIndex(currentIndex))
		{
			currentIndex = trackAt(0);
			return true;
		}
		if ((reason == AdvanceReason.COMPLETED) && (repeatMode == RepeatMode.ONE_TRACK))
		{
			return true;
		}
		int position = positionOf(currentIndex) + 1;
		if (position >= items.size())
		{
			if (repeatMode != RepeatMode.ALL_TRACKS)
			{
				return false;
			}
			position = 0;
		}
		currentIndex = trackAt(position);
		return true;
	}

	/**
	 *	Moves to the previous track in the play order. Before the first track ALL_TRACKS goes to the
	 *	last one, otherwise nothing moves. With no current track the first track becomes current.
	 *
	 *	@return	false if there is no previous track (the index is unchanged)
	 */
	public boolean previous()
	{
		if (items.isEmpty())
		{
			return false;
		}
		if (!isValidIndex(currentIndex))
		{
			currentIndex = trackAt(0);
			return true;
		}
		int position = positionOf(currentIndex) - 1;
		if (position < 0)
		{
			if (repeatMode != RepeatMode.ALL_TRACKS)
			{
				return false;
			}
			position = items.size() - 1;
		}
		currentIndex = trackAt(position);
		return true;
	}

	/**
	 *	True if the other playlist is this playlist (same identifier), whatever its tracks' order
	 *	and current track. False for null.
	 */
	public boolean isSamePlaylist(Playlist other)
	{
		if (other == null)
		{
			return false;
		}
		return (other == this) || ((id != null) && id.equals(other.id));
	}

	/**
	 *	True if the other object is this playlist with the same tracks in the same list and play
	 *	order (always so for the very same object), so its indexes and order need no repair.
	 */
	public boolean hasSameOrder(Object other)
	{
		if (other == this)
		{
			return true;
		}
		if (!(other instanceof Playlist) || !isSamePlaylist((Playlist)other))
		{
			return false;
		}
		Playlist playlist = (Playlist)other;
		if ((playlist.items.size() != items.size()) || (playlist.playlistMode != playlistMode))
		{
			return false;
		}
		for (int i = 0; i < items.size(); i++)
		{
			if (!AudioItem.isSame(items.get(i), playlist.items.get(i))
				|| ((playlistMode == PlaylistMode.SHUFFLE) && (order[i] != playlist.order[i])))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 *	The list index of the track at the position in the play order.
	 */
	private int trackAt(int position)
	{
		return (playlistMode == PlaylistMode.SHUFFLE) ? order[position] : position;
	}

	/**
	 *	The position of the list index in the play order, -1 for an invalid index.
	 */
	private int positionOf(int index)
	{
		if (!isValidIndex(index))
		{
			return -1;
		}
		if (playlistMode != PlaylistMode.SHUFFLE)
		{
			return index;
		}
		for (int i = 0; i < order.length; i++)
		{
			if (order[i] == index)
			{
				return i;
			}
		}
		return -1;
	}
}
