package com.Mileno.lagunatalterbaru2018dan2019;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.JsonReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A screen's fixed list of tracks, with its current track and its play order.
 * <p>
 * The list order is the order of the screen's track arrays and never changes; getItem, indexOf
 * and the current index all use it. The play order is the list order in SEQUENTIAL mode, and in
 * SHUFFLE mode the order that shuffle() last drew. next() and previous() walk the play order:
 * <ul>
 * <li>with no current track, next() goes to the first track of the play order and previous() to
 * the last;</li>
 * <li>in RepeatMode.ALL_TRACKS they wrap around at both ends;</li>
 * <li>in RepeatMode.OFF and ONE_TRACK they stop at the ends: next() on the last track and
 * previous() on the first return -1 and leave the current track as it is (replaying one track
 * when it ends is the player's part);</li>
 * <li>in SHUFFLE mode a play order is drawn first if shuffle() has not been called yet.</li>
 * </ul>
 * An empty playlist has no current track and next() and previous() return -1.
 */
public class Playlist
{
	public enum ShuffleMode
	{
		SEQUENTIAL, SHUFFLE
	}

	public enum RepeatMode
	{
		OFF, ONE_TRACK, ALL_TRACKS
	}

	/**
	 * Where a playlist came from. The screens' playlists are built by the app from its arrays.
	 */
	public enum PlaylistSource
	{
		AUTOMATIC
	}

	/**
	 * Why the playlist moves on to another track.
	 */
	public enum AdvanceReason
	{
		/** The user asked for the next track. */
		MANUAL
	}

	/**
	 * The playlist's key, such as "Audio464640/playlist_891728_417767_464640"; playlists with
	 * the same id are copies of one playlist.
	 */
	public String id;
	public String name;
	/**
	 * Asset folder: the part of the id before its first '/'. Asset tracks open as folder + "/" +
	 * uri; null when the id has no '/'.
	 */
	public String folder;
	/** Class name of the screen that built the playlist. */
	public String ownerClassName;
	public PlaylistSource source;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public RepeatMode repeatMode = RepeatMode.OFF;
	/** Playback state the screen last took over from the player. */
	public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
	/**
	 * Descriptive fields a playlist manager copies from the playlist it expands into the
	 * expanded one. Nothing in this app sets them, so they stay null, and the file does not keep
	 * them.
	 */
	public String description, imageUrl, author, category, genre, link, album, flags, settings,
			options, extras, attributes, metadata, files, copyright, resourceName, resourceUri,
			resourceType, resourceDate;

	private final List<AudioItem> items = new ArrayList<>();
	private int currentIndex = -1;
	/**
	 * The SHUFFLE play order: order[k] is the list index of the k-th track played. Null until
	 * shuffle() draws one.
	 */
	private int[] order;

	Playlist()
	{
	}

	/**
	 * Called by the screens right before they compare their playlist with the player's. A
	 * playlist holds nothing that needs checking first, so this does nothing.
	 */
	static void checkConsistency()
	{
	}

	/**
	 * A playlist is expandable when one of its tracks is not an asset (a remote file or a live
	 * stream): then its playlist manager builds it on a worker thread and keeps it in the
	 * screen's playlist file, instead of the screen building it at once.
	 *
	 * @param typesArrayId the screen's track-types array
	 * @param filesArrayId the screen's track-files array; one track per entry
	 */
	static boolean isExpandable(Context context, int typesArrayId, int filesArrayId)
	{
		String[] types = context.getResources().getStringArray(typesArrayId);
		int count = context.getResources().getStringArray(filesArrayId).length;
		for (int i = 0; i < count; i++)
		{
			if (AudioItem.TrackType.fromName(types[i]) != AudioItem.TrackType.ASSET)
			{
				return true;
			}
		}
		return false;
	}

	public int size()
	{
		return items.size();
	}

	public boolean isValidIndex(int index)
	{
		return index >= 0 && index < items.size();
	}

	/**
	 * @return the track at index, or null when the index is not valid
	 */
	public AudioItem getItem(int index)
	{
		return isValidIndex(index) ? items.get(index) : null;
	}

	/**
	 * @return the location (AudioItem.uri) of the track at index, or null when the index is not
	 * valid
	 */
	public String getUri(int index)
	{
		AudioItem item = getItem(index);
		return item != null ? item.uri : null;
	}

	/**
	 * @return the list index of the current track, -1 when there is none
	 */
	public int getCurrentIndex()
	{
		return currentIndex;
	}

	/**
	 * @param index a valid index, or -1 for no current track
	 */
	public void setCurrentIndex(int index)
	{
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index)
	{
		return index != -1 && index == currentIndex;
	}

	/**
	 * @return the current track, or null when there is none
	 */
	public AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	/**
	 * @return the first index holding the same track (AudioItem.isSameAs), or -1
	 */
	public int indexOf(AudioItem item)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).isSameAs(item))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the first index of a track at that location (AudioItem.uri), or -1
	 */
	public int indexOf(String uri)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (TextUtils.equals(items.get(i).uri, uri))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Draws a new play order for SHUFFLE mode. The current track, if any, comes first in it, so
	 * every other track plays once before the order ends.
	 */
	public void shuffle()
	{
		List<Integer> indexes = new ArrayList<>();
		for (int i = 0; i < items.size(); i++)
		{
			indexes.add(i);
		}
		Collections.shuffle(indexes);
		if (isValidIndex(currentIndex))
		{
			indexes.remove(Integer.valueOf(currentIndex));
			indexes.add(0, currentIndex);
		}
		int[] newOrder = new int[indexes.size()];
		for (int k = 0; k < newOrder.length; k++)
		{
			newOrder[k] = indexes.get(k);
		}
		order = newOrder;
	}

	/**
	 * Moves to the track after the current one in the play order (see the class comment for
	 * the ends of the list).
	 *
	 * @return the new current index, or -1 when there is no next track
	 */
	public int next(AdvanceReason reason)
	{
		return step(1);
	}

	/**
	 * Moves to the track before the current one in the play order (see the class comment for
	 * the ends of the list).
	 *
	 * @return the new current index, or -1 when there is no previous track
	 */
	public int previous()
	{
		return step(-1);
	}

	private int step(int direction)
	{
		int count = items.size();
		if (count == 0)
		{
			return -1;
		}
		if (shuffleMode == ShuffleMode.SHUFFLE && order == null)
		{
			shuffle();
		}
		int position;
		if (!isValidIndex(currentIndex))
		{
			position = direction > 0 ? 0 : count - 1;
		}
		else
		{
			position = playPosition(currentIndex) + direction;
			if (position < 0 || position >= count)
			{
				if (repeatMode != RepeatMode.ALL_TRACKS)
				{
					return -1;
				}
				position = (position + count) % count;
			}
		}
		currentIndex = listIndex(position);
		return currentIndex;
	}

	private int listIndex(int position)
	{
		return shuffleMode == ShuffleMode.SHUFFLE ? order[position] : position;
	}

	private int playPosition(int index)
	{
		if (shuffleMode == ShuffleMode.SHUFFLE)
		{
			for (int k = 0; k < order.length; k++)
			{
				if (order[k] == index)
				{
					return k;
				}
			}
		}
		return index;
	}

	/**
	 * @return whether other is a copy of this playlist (the same id); false for null
	 */
	public boolean isSamePlaylist(Playlist other)
	{
		return other != null && id != null && id.equals(other.id);
	}

	/**
	 * @return whether other holds the same tracks in the same shuffle order (or neither has
	 * shuffled yet); false for null
	 */
	public boolean hasSameOrder(Playlist other)
	{
		if (other == null || other.size() != size())
		{
			return false;
		}
		if (order == null || other.order == null)
		{
			return order == other.order && sameItems(other);
		}
		for (int k = 0; k < order.length; k++)
		{
			if (!items.get(order[k]).isSameAs(other.items.get(other.order[k])))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @return whether o is a playlist equal to this one: the same id, tracks, play order and
	 * current track
	 */
	public boolean matches(Object o)
	{
		if (!(o instanceof Playlist))
		{
			return false;
		}
		Playlist other = (Playlist) o;
		return other == this || (isSamePlaylist(other) && sameItems(other) && hasSameOrder(other)
				&& currentIndex == other.currentIndex);
	}

	private boolean sameItems(Playlist other)
	{
		if (other.size() != size())
		{
			return false;
		}
		for (int i = 0; i < items.size(); i++)
		{
			if (!items.get(i).isSameAs(other.items.get(i)))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a playlist from a screen's four track arrays. On a screen (constructor with a
	 * Context) it is first given the id, then tracks, source, modes and owner class name; a
	 * playlist manager gives it the id and name of the playlist it expands and the four arrays.
	 * The expander is itself the playlist it builds: build() completes and returns it.
	 * <p>
	 * A playlist manager may cancel it from another thread; it then stops adding tracks and
	 * build() returns null.
	 */
	public static class PlaylistExpander extends Playlist
	{
		private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

		/**
		 * @param context the screen; its class is the owner class name until one is set
		 */
		public PlaylistExpander(Context context)
		{
			ownerClassName = context.getClass().getName();
		}

		public PlaylistExpander(String id, String name)
		{
			this.id = id;
			this.name = name;
		}

		/**
		 * Adds one track per entry of files; the other three arrays hold the same entry's title,
		 * description and track type ("asset", "remote" or "live").
		 */
		public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
		{
			synchronized (this)
			{
				if (state == PlaylistLoader.LoaderState.PENDING)
				{
					state = PlaylistLoader.LoaderState.RUNNING;
				}
			}
			for (int i = 0; i < files.length && !isCancelled(); i++)
			{
				super.items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.TrackType.fromName(trackTypes[i])));
			}
			return this;
		}

		/**
		 * Adds the tracks of the screen's four string arrays (see the array form).
		 */
		public PlaylistExpander addTracks(Context context, int filesArrayId, int titlesArrayId, int descriptionsArrayId, int typesArrayId)
		{
			Resources resources = context.getResources();
			return addTracks(resources.getStringArray(filesArrayId), resources.getStringArray(titlesArrayId),
					resources.getStringArray(descriptionsArrayId), resources.getStringArray(typesArrayId));
		}

		/**
		 * Sets the folder from the id, draws a play order in SHUFFLE mode, and returns the
		 * finished playlist with no current track; null once cancelled.
		 */
		public Playlist build()
		{
			if (isCancelled())
			{
				return null;
			}
			int slash = id != null ? id.indexOf('/') : -1;
			folder = slash >= 0 ? id.substring(0, slash) : null;
			setCurrentIndex(-1);
			if (shuffleMode == ShuffleMode.SHUFFLE)
			{
				shuffle();
			}
			state = PlaylistLoader.LoaderState.DONE;
			return this;
		}

		public synchronized void cancel()
		{
			state = PlaylistLoader.LoaderState.CANCELLED;
		}

		public boolean isCancelled()
		{
			return state == PlaylistLoader.LoaderState.CANCELLED;
		}

		/** Created, no tracks added yet. */
		public boolean isPending()
		{
			return state == PlaylistLoader.LoaderState.PENDING;
		}

		/** Adding tracks, not built yet. */
		public boolean isRunning()
		{
			return state == PlaylistLoader.LoaderState.RUNNING;
		}
	}

	/**
	 * Reads and writes a playlist file, a JSON object in the app's files folder:
	 * {"timestamp": save time in epoch ms, "playlist": {id, name, ownerClassName, source,
	 * shuffleMode, repeatMode, currentIndex, order, items: [{uri, title, description, type}]}},
	 * with the track types as in the screens' arrays ("asset", "remote", "live").
	 * The save time comes first: load() reads only it, so a manager can reject a stale file
	 * before createPlaylist() reads the body.
	 * <p>
	 * A playlist manager may set state to CANCELLED from another thread; a load then stops.
	 */
	public static class PlaylistLoader
	{
		public enum LoaderState
		{
			PENDING, RUNNING, DONE, FAILED, CANCELLED
		}

		public volatile LoaderState state = LoaderState.PENDING;
		/** Save time of the file in epoch ms, set by load() and save(). */
		public long timestamp;

		private final Playlist playlist;
		private String filename;

		/** A loader that loads a file. */
		public PlaylistLoader()
		{
			this(null);
		}

		/** A loader that saves this playlist. */
		public PlaylistLoader(Playlist playlist)
		{
			this.playlist = playlist;
		}

		/**
		 * Reads the save time of the file. Does nothing once cancelled.
		 *
		 * @throws java.io.FileNotFoundException when there is no such file
		 * @throws IOException when it cannot be read or is no playlist file
		 */
		public void load(Context context, String filename) throws IOException
		{
			if (!start())
			{
				return;
			}
			this.filename = filename;
			JsonReader reader = null;
			try
			{
				reader = new JsonReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
				reader.beginObject();
				if (!"timestamp".equals(reader.nextName()))
				{
					throw new IOException(filename + " does not start with its save time");
				}
				timestamp = reader.nextLong();
			}
			catch (IOException | RuntimeException e)
			{
				state = LoaderState.FAILED;
				throw e instanceof IOException ? (IOException) e : new IOException(e);
			}
			finally
			{
				if (reader != null)
				{
					reader.close();
				}
			}
			finish();
		}

		/**
		 * Reads the playlist of the file that load() has read the save time of.
		 *
		 * @throws IOException when the file cannot be read or its playlist is malformed
		 */
		public Playlist createPlaylist(Context context) throws IOException
		{
			try
			{
				JSONObject json = new JSONObject(new String(readAll(context.openFileInput(filename)), "UTF-8"))
						.getJSONObject("playlist");
				Playlist result = new Playlist();
				result.id = json.optString("id", null);
				result.name = json.optString("name", null);
				int slash = result.id != null ? result.id.indexOf('/') : -1;
				result.folder = slash >= 0 ? result.id.substring(0, slash) : null;
				result.ownerClassName = json.optString("ownerClassName", null);
				result.source = json.has("source") ? PlaylistSource.valueOf(json.getString("source")) : null;
				result.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
				result.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
				JSONArray items = json.getJSONArray("items");
				for (int i = 0; i < items.length(); i++)
				{
					JSONObject item = items.getJSONObject(i);
					result.items.add(new AudioItem(item.optString("uri", null), item.optString("title", null),
							item.optString("description", null), AudioItem.TrackType.fromName(item.getString("type"))));
				}
				result.currentIndex = json.getInt("currentIndex");
				JSONArray order = json.optJSONArray("order");
				if (order != null)
				{
					result.order = new int[order.length()];
					for (int k = 0; k < order.length(); k++)
					{
						result.order[k] = order.getInt(k);
					}
				}
				return result;
			}
			catch (JSONException | IllegalArgumentException e)
			{
				state = LoaderState.FAILED;
				throw new IOException(filename + " holds no valid playlist", e);
			}
		}

		/**
		 * Writes the playlist with the current time as its save time, replacing the file. A
		 * save is not cancelled.
		 */
		public void save(Context context, String filename) throws IOException
		{
			start();
			try
			{
				JSONObject json = new JSONObject();
				json.put("id", playlist.id);
				json.put("name", playlist.name);
				json.put("ownerClassName", playlist.ownerClassName);
				json.put("source", playlist.source != null ? playlist.source.name() : null);
				json.put("shuffleMode", playlist.shuffleMode.name());
				json.put("repeatMode", playlist.repeatMode.name());
				json.put("currentIndex", playlist.currentIndex);
				if (playlist.order != null)
				{
					JSONArray order = new JSONArray();
					for (int index : playlist.order)
					{
						order.put(index);
					}
					json.put("order", order);
				}
				JSONArray items = new JSONArray();
				for (AudioItem item : playlist.items)
				{
					items.put(new JSONObject().put("uri", item.uri).put("title", item.title)
							.put("description", item.description).put("type", item.type.name().toLowerCase(Locale.ROOT)));
				}
				json.put("items", items);
				timestamp = System.currentTimeMillis();
				JSONObject file = new JSONObject().put("timestamp", timestamp).put("playlist", json);
				OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
				try
				{
					out.write(file.toString().getBytes("UTF-8"));
				}
				finally
				{
					out.close();
				}
			}
			catch (JSONException | IOException e)
			{
				state = LoaderState.FAILED;
				throw e instanceof IOException ? (IOException) e : new IOException(e);
			}
			finish();
		}

		/** Created, nothing read or written yet. */
		public boolean isPending()
		{
			return state == LoaderState.PENDING;
		}

		/** Reading or writing. */
		public boolean isRunning()
		{
			return state == LoaderState.RUNNING;
		}

		public boolean isCancelled()
		{
			return state == LoaderState.CANCELLED;
		}

		/**
		 * Whether the last load or save failed (it has then thrown its IOException).
		 */
		public boolean hasFailed()
		{
			return state == LoaderState.FAILED;
		}

		/**
		 * @return false when the loader was cancelled before it started
		 */
		private synchronized boolean start()
		{
			if (state == LoaderState.CANCELLED)
			{
				return false;
			}
			state = LoaderState.RUNNING;
			return true;
		}

		private synchronized void finish()
		{
			if (state == LoaderState.RUNNING)
			{
				state = LoaderState.DONE;
			}
		}

		private static byte[] readAll(InputStream in) throws IOException
		{
			try
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; )
				{
					bytes.write(buffer, 0, n);
				}
				return bytes.toByteArray();
			}
			finally
			{
				in.close();
			}
		}
	}
}
