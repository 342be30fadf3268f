package com.Mileno.lagunatalterbaru2018dan2019;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The list of a screen's playlist: one row per track (the screen's row layout, a TextView
 * R.id.row_title) showing the track's title, the current track in bold. A tap calls the
 * screen's onItemClick(position); a long press opens a context menu that the screen fills in
 * onCreateContextMenu(menu, position) (the chosen item reaches the screen's
 * onContextItemSelected).
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder>
{
	public interface ItemClickListener
	{
		void onItemClick(int position);
	}

	public interface ContextMenuListener
	{
		void onCreateContextMenu(ContextMenu menu, int position);
	}

	private final LayoutInflater inflater;
	private final ItemClickListener itemClickListener;
	private final ContextMenuListener contextMenuListener;
	private final int rowLayoutRes;
	private Playlist playlist;

	public PlaylistAdapter(Context context, ItemClickListener itemClickListener, ContextMenuListener contextMenuListener,
			Playlist playlist, int rowLayoutRes)
	{
		this.inflater = LayoutInflater.from(context);
		this.itemClickListener = itemClickListener;
		this.contextMenuListener = contextMenuListener;
		this.playlist = playlist;
		this.rowLayoutRes = rowLayoutRes;
	}

	/**
	 * Shows another playlist (or the same one after a change).
	 */
	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	/**
	 * @return the track at position, null when there is none
	 */
	public AudioItem getItem(int position)
	{
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public int getItemCount()
	{
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new ViewHolder(inflater.inflate(rowLayoutRes, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		AudioItem item = playlist.getItem(position);
		holder.title.setText(item != null ? item.title : null);
		holder.title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
	}

	/**
	 * A row; it hands taps and long presses to the screen with its current position.
	 */
	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
	{
		final TextView title;

		ViewHolder(View row)
		{
			super(row);
			title = (TextView) row.findViewById(R.id.row_title);
			row.setOnClickListener(this);
			row.setOnCreateContextMenuListener(this);
		}

		@Override
		public void onClick(View view)
		{
			int position = getAdapterPosition();
			if (position != RecyclerView.NO_POSITION && itemClickListener != null)
			{
				itemClickListener.onItemClick(position);
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
		{
			int position = getAdapterPosition();
			if (position != RecyclerView.NO_POSITION && contextMenuListener != null)
			{
				contextMenuListener.onCreateContextMenu(menu, position);
			}
		}
	}
}
