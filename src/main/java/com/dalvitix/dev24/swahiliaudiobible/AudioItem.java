package com.dalvitix.dev24.swahiliaudiobible;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a {@link Playlist}: its URI (an asset file name under the playlist's folder, a file
 * path or an http URL), title, description and {@link TrackType}. Screens keep it in their saved
 * state and send it in intents, so it is Parcelable.
 */
public class AudioItem implements Parcelable
{
	/**
	 *	The placeholder returned by {@link #empty()}; its URI is null, so it is the same as no item.
	 */
	private static final AudioItem EMPTY = new AudioItem(null, "", "", TrackType.ASSET);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType type;
	private String album = "";
	private String artist = "";
	private String year = "";
	private String imageUrl;

	/**
	 *	Creates a track. A null type is read from the URI (see {@link TrackType#fromString}).
	 */
	public AudioItem(String uri, String title, String description, TrackType type)
	{
		this.uri = uri;
		this.title = (title != null) ? title : "";
		this.description = (description != null) ? description : "";
		this.type = (type != null) ? type : TrackType.fromString(null, uri);
	}

	/**
	 *	Reads a track written by {@link #writeToParcel}.
	 */
	protected AudioItem(Parcel in)
	{
		uri = in.readString();
		title = in.readString();
		description = in.readString();
		type = TrackType.valueOf(in.readString());
		album = in.readString();
		artist = in.readString();
		year = in.readString();
		imageUrl = in.readString();
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			return new AudioItem(in);
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};

	/**
	 *	Returns a non-null placeholder that is the same as no other item.
	 */
	public static AudioItem empty()
	{
		return EMPTY;
	}

	/**
	 *	Null-safe test whether two items stand for the same track: same URI, type and title. Null
	 *	and the empty item are the same as nothing.
	 */
	public static boolean isSame(AudioItem a, AudioItem b)
	{
		if ((a == null) || (b == null) || (a.uri == null) || (b.uri == null))
		{
			return false;
		}
		return (a == b) || (a.uri.equals(b.uri) && (a.type == b.type) && a.title.equals(b.title));
	}

	/**
	 *	The asset file name, file path or URL; also the key of the track in the cache.
	 */
	public String getUri()
	{
		return uri;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getYear()
	{
		return year;
	}

	/**
	 *	The URL of an image for the track, or null.
	 */
	public String getImageUrl()
	{
		return imageUrl;
	}

	public TrackType getType()
	{
		return type;
	}

	/**
	 *	True for a track shipped in the assets (opened as folder + "/" + URI).
	 */
	public boolean isAsset()
	{
		return type == TrackType.ASSET;
	}

	/**
	 *	True for a remote track (an http URL), a live stream included; such a URL is also worth
	 *	showing in a shared text.
	 */
	public boolean isDownloadable()
	{
		return (type == TrackType.URL) || (type == TrackType.STREAM);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(type.name());
		dest.writeString(album);
		dest.writeString(artist);
		dest.writeString(year);
		dest.writeString(imageUrl);
	}

	@Override
	public String toString()
	{
		return title;
	}
}
