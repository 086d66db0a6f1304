package com.dalvitix.dev24.swahiliaudiobible;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist manager's playlist from the compact playlist's identifier, title and metadata
 * and the screen's four track arrays. An entry of type "playlist" is the http URL of an M3U
 * playlist: {@link #build()} fetches it and puts the tracks it lists in its place (remote tracks,
 * titled by their #EXTINF line); other entries pass through. build() runs on the manager's worker
 * thread; {@link #cancel()} may be called from any thread and stops it.
 */
public class PlaylistExpander
{
	/**
	 *	Milliseconds to wait for the playlist server to connect and to answer.
	 */
	private static final int TIMEOUT = 15000;

	private String id;
	private final String title;
	private String baseName = "";
	private String extension = "";
	private String description = "";
	private String author = "";
	private String language = "";
	private String version = "";
	private String category = "";
	private String image = "";
	private long created;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private final List<String[]> entries = new ArrayList<String[]>();
	private volatile TaskState state = TaskState.PENDING;
	private volatile HttpURLConnection connection;

	public PlaylistExpander(String id, String title)
	{
		this.id = id;
		this.title = title;
	}

	/**
	 *	The asset folder of the asset tracks, which is the playlist's identifier.
	 */
	public PlaylistExpander setFolder(String folder)
	{
		this.id = folder;
		return this;
	}

	public PlaylistExpander setBaseName(String baseName)
	{
		this.baseName = baseName;
		return this;
	}

	public PlaylistExpander setExtension(String extension)
	{
		this.extension = extension;
		return this;
	}

	public PlaylistExpander setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public PlaylistExpander setAuthor(String author)
	{
		this.author = author;
		return this;
	}

	public PlaylistExpander setLanguage(String language)
	{
		this.language = language;
		return this;
	}

	public PlaylistExpander setVersion(String version)
	{
		this.version = version;
		return this;
	}

	public PlaylistExpander setCategory(String category)
	{
		this.category = category;
		return this;
	}

	public PlaylistExpander setImage(String image)
	{
		this.image = image;
		return this;
	}

	public PlaylistExpander setCreated(long created)
	{
		this.created = created;
		return this;
	}

	/**
	 *	Adds tracks that need no expanding (e.g. the compact playlist's own tracks).
	 */
	public PlaylistExpander addTracks(List<AudioItem> tracks)
	{
		if (tracks != null)
		{
			for (AudioItem item : tracks)
			{
				entries.add(null);
				items.add(item);
			}
		}
		return this;
	}

	/**
	 *	Adds the entries of four parallel track arrays: file, title, description and type word
	 *	(see {@link TrackType}). They are read in {@link #build()}.
	 */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types)
	{
		for (int i = 0; i < files.length; i++)
		{
			entries.add(new String[] {files[i], (i < titles.length) ? titles[i] : "", (i < descriptions.length) ? descriptions[i] : "", (i < types.length) ? types[i] : null});
			items.add(null);
		}
		return this;
	}

	/**
	 *	Expands the entries and returns the playlist, keeping the compact playlist's identifier and
	 *	title. Returns null when cancelled or when a playlist cannot be fetched or read.
	 */
	public Playlist build()
	{
		synchronized (this)
		{
			if (state == TaskState.CANCELLED)
			{
				return null;
			}
			state = TaskState.RUNNING;
		}
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		try
		{
			for (int i = 0; (i < entries.size()) && (state != TaskState.CANCELLED); i++)
			{
				String[] entry = entries.get(i);
				if (entry == null)
				{
					tracks.add(items.get(i));
				}
				else if (TrackType.fromString(entry[3], entry[0]) == TrackType.PLAYLIST)
				{
					tracks.addAll(fetch(entry[0], entry[2]));
				}
				else
				{
					tracks.add(new AudioItem(entry[0], entry[1], entry[2], TrackType.fromString(entry[3], entry[0])));
				}
			}
		}
		catch (IOException e)
		{
			if (state != TaskState.CANCELLED)
			{
				e.printStackTrace();
				state = TaskState.FAILED;
			}
			return null;
		}
		catch (RuntimeException e)
		{
			// cancel() closing the connection under a waiting read can surface from the JDK as a
			// RuntimeException rather than an IOException.
			if (state != TaskState.CANCELLED)
			{
				throw e;
			}
			return null;
		}
		if (state == TaskState.CANCELLED)
		{
			return null;
		}
		Playlist playlist = new Playlist(id, title, tracks);
		playlist.baseName = baseName;
		playlist.extension = extension;
		playlist.description = description;
		playlist.author = author;
		playlist.language = language;
		playlist.version = version;
		playlist.category = category;
		playlist.image = image;
		playlist.created = created;
		state = TaskState.FINISHED;
		return playlist;
	}

	/**
	 *	Stops the expanding; a running fetch is disconnected and build() returns null.
	 */
	public void cancel()
	{
		synchronized (this)
		{
			state = TaskState.CANCELLED;
		}
		HttpURLConnection running = connection;
		if (running != null)
		{
			running.disconnect();
		}
	}

	public boolean isCancelled()
	{
		return state == TaskState.CANCELLED;
	}

	public boolean isPending()
	{
		return state == TaskState.PENDING;
	}

	public boolean isRunning()
	{
		return state == TaskState.RUNNING;
	}

	/**
	 *	Fetches an M3U playlist and returns its tracks: each line that is not empty and not a
	 *	comment is a track URL (relative URLs are read against the playlist's URL), titled by the
	 *	text after the comma of the #EXTINF line before it, else by its file name.
	 */
	private List<AudioItem> fetch(String playlistUrl, String description) throws IOException
	{
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		URL url = new URL(playlistUrl);
		HttpURLConnection http = (HttpURLConnection)url.openConnection();
		connection = http;
		try
		{
			http.setConnectTimeout(TIMEOUT);
			http.setReadTimeout(TIMEOUT);
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + http.getResponseCode() + " for " + playlistUrl);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
			String trackTitle = null;
			String line;
			while (((line = reader.readLine()) != null) && (state != TaskState.CANCELLED))
			{
				line = line.trim();
				if (line.startsWith("#EXTINF:"))
				{
					int comma = line.indexOf(',');
					trackTitle = (comma >= 0) ? line.substring(comma + 1).trim() : null;
				}
				else if ((line.length() > 0) && !line.startsWith("#"))
				{
					String trackUrl = new URL(url, line).toString();
					if ((trackTitle == null) || (trackTitle.length() == 0))
					{
						trackTitle = trackUrl.substring(trackUrl.lastIndexOf('/') + 1);
					}
					tracks.add(new AudioItem(trackUrl, trackTitle, description, TrackType.URL));
					trackTitle = null;
				}
			}
			reader.close();
		}
		finally
		{
			connection = null;
			http.disconnect();
		}
		return tracks;
	}
}
