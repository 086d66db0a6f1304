package com.dalvitix.dev24.swahiliaudiobible;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a playlist screen's list, one per track, from the screen's row layout: the title in
 * android.R.id.text1 (bold for the current track) and the description in android.R.id.text2 (if
 * the layout has it). Row positions are playlist indexes.
 */
public class PlaylistAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	private final int rowLayoutResId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId)
	{
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	/**
	 *	Shows another playlist and redraws the rows.
	 */
	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return (playlist != null) ? playlist.size() : 0;
	}

	/**
	 *	The track at the position, or null.
	 */
	@Override
	public AudioItem getItem(int position)
	{
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = (convertView != null) ? convertView : inflater.inflate(rowLayoutResId, parent, false);
		AudioItem item = getItem(position);
		TextView title = (TextView)row.findViewById(android.R.id.text1);
		if (title != null)
		{
			title.setText((item != null) ? item.getTitle() : "");
			title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		}
		TextView description = (TextView)row.findViewById(android.R.id.text2);
		if (description != null)
		{
			description.setText((item != null) ? item.getDescription() : "");
		}
		return row;
	}
}
