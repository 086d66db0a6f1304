package com.dalvitix.dev24.swahiliaudiobible;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * <p>The audio cache entries by URI. It travels inside intents as a Parcelable, and
 * {@link AudioCacheSaver} and {@link AudioCacheLoader} write and read it with
 * {@link #writeTo(DataOutputStream)} and {@link #readFrom(DataInputStream)}.</p>
 */
public class AudioCacheMap implements AsyncLoadTask, Parcelable {

	/**
	 * Stands for "no cache"; AudioCacheService replaces it with a new map.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Format version at the start of a cache file.
	 */
	private static final int VERSION = 1;

	final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		return (item == null ? CacheItem.empty() : item);
	}

	@Override
	public synchronized boolean contains(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public synchronized boolean isCached(String uri) {
		CacheItem item = items.get(uri);
		return (item != null) && item.flag;
	}

	@Override
	public synchronized CacheState getStatus(String uri) {
		CacheItem item = items.get(uri);
		return (item == null ? CacheState.NONE : item.status);
	}

	@Override
	public synchronized String getPath(String uri) {
		CacheItem item = items.get(uri);
		return (item == null ? "" : item.path);
	}

	@Override
	public synchronized String getFileName(String uri) {
		CacheItem item = items.get(uri);
		return (item == null ? "" : new File(item.path).getName());
	}

	/**
	 * The file name is the URL's own name after the hash of the whole URI, so two URLs with the
	 * same name get two files.
	 */
	@Override
	public String makePath(String uri) {
		String name = URLUtil.guessFileName(uri, null, null);
		return new File(getCacheDirectory(), Integer.toHexString(uri.hashCode()) + "_" + name).getPath();
	}

	/**
	 * The app's folder on external storage, as Context.getExternalCacheDir() gives it.
	 */
	@Override
	public String getCacheDirectory() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dalvitix.dev24.swahiliaudiobible/cache/audio");
		return dir.getPath();
	}

	@Override
	public synchronized void setFlag(String uri, boolean bFlag) {
		item(uri).flag = bFlag;
	}

	@Override
	public void setItemInfo(String uri, int size, CacheState status) {
		synchronized (this) {
			item(uri).size = size;
		}
		setStatus(uri, status);
	}

	@Override
	public synchronized void setProgress(String uri, int progress) {
		item(uri).progress = progress;
	}

	/**
	 * Tells the listener when the state really changes. The listener is called outside the lock.
	 */
	@Override
	public void setStatus(String uri, CacheState status) {
		CacheListener l = null;
		synchronized (this) {
			CacheItem item = item(uri);
			if (item.status != status) {
				item.status = status;
				l = listener;
			}
		}
		if (l != null) {
			l.onStatusChanged(uri, status);
		}
	}

	@Override
	public synchronized void setPath(String uri, String path) {
		item(uri).path = (path == null ? "" : path);
	}

	/**
	 * Returns the entry of the URI, created when it is unknown.
	 */
	private CacheItem item(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem(uri);
			items.put(uri, item);
		}
		return item;
	}

	/**
	 * Writes every entry; the listener is not written.
	 */
	public synchronized void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(VERSION);
		out.writeInt(items.size());
		for (CacheItem item : items.values()) {
			out.writeUTF(item.uri);
			out.writeUTF(item.path);
			out.writeInt(item.size);
			out.writeUTF(item.status.name());
			out.writeBoolean(item.flag);
			out.writeInt(item.progress);
		}
	}

	/**
	 * Reads a map written by writeTo; an unknown version or state throws an IOException.
	 */
	public static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		if (in.readInt() != VERSION) {
			throw new IOException("Unknown cache file version.");
		}
		AudioCacheMap map = new AudioCacheMap();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			CacheItem item = new CacheItem(in.readUTF());
			item.path = in.readUTF();
			item.size = in.readInt();
			try {
				item.status = CacheState.valueOf(in.readUTF());
			} catch (IllegalArgumentException e) {
				throw new IOException("Unknown cache state.");
			}
			item.flag = in.readBoolean();
			item.progress = in.readInt();
			map.items.put(item.uri, item);
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(items.size());
		for (CacheItem item : items.values()) {
			dest.writeString(item.uri);
			dest.writeString(item.path);
			dest.writeInt(item.size);
			dest.writeString(item.status.name());
			dest.writeInt(item.flag ? 1 : 0);
			dest.writeInt(item.progress);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			AudioCacheMap map = new AudioCacheMap();
			int count = source.readInt();
			for (int i = 0; i < count; i++) {
				CacheItem item = new CacheItem(source.readString());
				item.path = source.readString();
				item.size = source.readInt();
				item.status = CacheState.valueOf(source.readString());
				item.flag = (source.readInt() != 0);
				item.progress = source.readInt();
				map.items.put(item.uri, item);
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
