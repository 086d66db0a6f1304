package com.dalvitix.dev24.swahiliaudiobible;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as JSON in the app's private files and loads it back, with the time of the
 * save ({@link #timestamp}) that the playlist managers' age rule reads. A playlist manager may set
 * {@link #state} to CANCELLED from another thread; a load then keeps that state.
 */
public class PlaylistStore
{
	/**
	 *	The state of the load or save.
	 */
	public volatile TaskState state = TaskState.PENDING;

	/**
	 *	The time of the save in milliseconds: set by {@link #save}, read by {@link #load}.
	 */
	public long timestamp;

	private Playlist playlist;

	/**
	 *	Creates a store to load a playlist.
	 */
	public PlaylistStore()
	{
	}

	/**
	 *	Creates a store to save the playlist.
	 */
	public PlaylistStore(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 *	Reads the file from the app's private files.
	 *
	 *	@throws	java.io.FileNotFoundException	if the file has not been saved yet
	 *	@throws	IOException	if it cannot be read or is not a saved playlist
	 */
	public void load(Context context, String filename) throws IOException
	{
		if (state != TaskState.CANCELLED)
		{
			state = TaskState.RUNNING;
		}
		try
		{
			FileInputStream in = context.openFileInput(filename);
			String text;
			try
			{
				text = read(in);
			}
			finally
			{
				in.close();
			}
			JSONObject json = new JSONObject(text);
			timestamp = json.getLong("timestamp");
			playlist = fromJson(json);
		}
		catch (JSONException | IllegalArgumentException e)
		{
			state = TaskState.FAILED;
			throw new IOException("not a saved playlist: " + filename, e);
		}
		catch (IOException e)
		{
			state = TaskState.FAILED;
			throw e;
		}
		if (state != TaskState.CANCELLED)
		{
			state = TaskState.FINISHED;
		}
	}

	/**
	 *	The playlist read by {@link #load}, or null.
	 */
	public Playlist toPlaylist(Context context)
	{
		return playlist;
	}

	/**
	 *	Writes the playlist and the current time to the file in the app's private files.
	 */
	public void save(Context context, String filename) throws IOException
	{
		state = TaskState.RUNNING;
		try
		{
			timestamp = System.currentTimeMillis();
			JSONObject json = toJson(playlist);
			json.put("timestamp", timestamp);
			FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try
			{
				out.write(json.toString().getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
		}
		catch (JSONException e)
		{
			state = TaskState.FAILED;
			throw new IOException("cannot write " + filename, e);
		}
		catch (IOException e)
		{
			state = TaskState.FAILED;
			throw e;
		}
		state = TaskState.FINISHED;
	}

	public boolean isPending()
	{
		return state == TaskState.PENDING;
	}

	public boolean isRunning()
	{
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled()
	{
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed()
	{
		return state == TaskState.FAILED;
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1)
		{
			bytes.write(buffer, 0, count);
		}
		return bytes.toString("UTF-8");
	}

	private static JSONObject toJson(Playlist playlist) throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("id", playlist.getId());
		json.put("title", playlist.getTitle());
		json.put("description", playlist.description);
		json.put("author", playlist.author);
		json.put("language", playlist.language);
		json.put("version", playlist.version);
		json.put("category", playlist.category);
		json.put("image", playlist.image);
		json.put("created", playlist.created);
		json.put("owner", playlist.owner);
		json.put("loadMode", playlist.loadMode.name());
		json.put("playlistMode", playlist.getPlaylistMode().name());
		json.put("repeatMode", playlist.getRepeatMode().name());
		json.put("currentIndex", playlist.getCurrentIndex());
		JSONArray items = new JSONArray();
		for (int i = 0; i < playlist.size(); i++)
		{
			AudioItem item = playlist.getItem(i);
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("uri", item.getUri());
			jsonItem.put("title", item.getTitle());
			jsonItem.put("description", item.getDescription());
			jsonItem.put("type", item.getType().name());
			items.put(jsonItem);
		}
		json.put("items", items);
		return json;
	}

	private static Playlist fromJson(JSONObject json) throws JSONException
	{
		JSONArray jsonItems = json.getJSONArray("items");
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < jsonItems.length(); i++)
		{
			JSONObject jsonItem = jsonItems.getJSONObject(i);
			items.add(new AudioItem(jsonItem.getString("uri"), jsonItem.optString("title"), jsonItem.optString("description"), TrackType.valueOf(jsonItem.getString("type"))));
		}
		Playlist playlist = new Playlist(json.getString("id"), json.optString("title"), items);
		playlist.description = json.optString("description");
		playlist.author = json.optString("author");
		playlist.language = json.optString("language");
		playlist.version = json.optString("version");
		playlist.category = json.optString("category");
		playlist.image = json.optString("image");
		playlist.created = json.optLong("created");
		playlist.owner = json.optString("owner");
		playlist.loadMode = PlaylistLoadMode.valueOf(json.getString("loadMode"));
		playlist.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
		playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
		playlist.setCurrentIndex(json.optInt("currentIndex", -1));
		if (playlist.getPlaylistMode() == PlaylistMode.SHUFFLE)
		{
			playlist.shuffle();
		}
		return playlist;
	}
}
