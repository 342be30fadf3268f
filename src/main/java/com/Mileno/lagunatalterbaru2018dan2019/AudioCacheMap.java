package com.Mileno.lagunatalterbaru2018dan2019;

import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache records of one cache index file ("audio_cache.dat", "Audio4646NN_cache.dat"): one
 * CacheItem per track URL. AudioCacheService changes it on the main thread while AudioCacheSaver
 * writes it out and AudioCacheUpdater changes it on their own threads, so every access holds the
 * map's lock.
 *
 * The index file (readFrom, writeTo) is UTF-8 text, one track a line, five fields split by tabs:
 * URL, state name, cached flag (true/false), resume position, file path.
 */
public class AudioCacheMap
{
	/**
	 * Told when a track's cached file has been deleted; AudioCacheService gives its own, which
	 * reports the deletion. No member of the map deletes a file, so the map only holds it.
	 */
	public interface CacheListener
	{
		void onFileDeleted(String url, String path, boolean success);
	}

	/**
	 * A map that holds nothing and tells nobody.
	 */
	static final AudioCacheMap EMPTY_MAP = new AudioCacheMap(null);

	volatile CacheListener cacheListener;

	/**
	 * Told of every setState, after the map's lock is released.
	 */
	volatile ActivePlaylistHolder.StatusCallback statusListener;

	private final Map<String, CacheItem> items = new LinkedHashMap<>();

	AudioCacheMap(CacheListener cacheListener)
	{
		this.cacheListener = cacheListener;
	}

	/**
	 * Copies every record of the other map into this one; a record of the other map replaces this
	 * map's record of the same URL.
	 */
	void mergeFrom(AudioCacheMap other)
	{
		List<Map.Entry<String, CacheItem>> entries = other.entries();

		synchronized (this)
		{
			for (Map.Entry<String, CacheItem> entry : entries)
			{
				items.put(entry.getKey(), entry.getValue());
			}
		}
	}

	void setState(String url, CacheItem.CacheItemState state)
	{
		synchronized (this)
		{
			itemOf(url).state = state;
		}

		ActivePlaylistHolder.StatusCallback listener = statusListener;

		if (listener != null)
		{
			listener.onStatusChanged(url, state);
		}
	}

	synchronized CacheItem.CacheItemState getState(String url)
	{
		CacheItem item = items.get(url);
		return (item != null) ? item.state : CacheItem.CacheItemState.NONE;
	}

	synchronized void setProgress(String url, int progress)
	{
		itemOf(url).progress = progress;
	}

	/**
	 * Sets the track's cached flag (CacheItem.cached).
	 */
	synchronized void setAutoDelete(String url, boolean autoDelete)
	{
		itemOf(url).cached = autoDelete;
	}

	/**
	 * @return whether the track's cached flag is set
	 */
	synchronized boolean isCached(String url)
	{
		CacheItem item = items.get(url);
		return (item != null) && item.cached;
	}

	/**
	 * @return whether the map holds a record of the track
	 */
	synchronized boolean isTracked(String url)
	{
		return items.containsKey(url);
	}

	/**
	 * @return the path of the track's file, "" when there is none
	 */
	synchronized String getPath(String url)
	{
		CacheItem item = items.get(url);
		return (item != null) ? item.fileName : "";
	}

	synchronized void setPath(String url, String path)
	{
		itemOf(url).fileName = path;
	}

	/**
	 * @return the directory of the cached files: this app's cache directory on the external
	 * storage (Android/data/PACKAGE/cache), which needs no permission from Android 4.4 on
	 */
	String getCacheDir()
	{
		String path = "Android/data/" + AudioCacheMap.class.getPackage().getName() + "/cache";
		return new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath();
	}

	/**
	 * @return the path in the cache directory where the track of this URL is downloaded to: the
	 * last segment of the URL's path after the URL's hash, so that two URLs ending alike do not
	 * share a file
	 */
	String getTempPath(String url)
	{
		String name = Uri.parse(url).getLastPathSegment();

		if (name == null)
		{
			name = "track";
		}

		return new File(getCacheDir(), Integer.toHexString(url.hashCode()) + "_" + name).getAbsolutePath();
	}

	/**
	 * @return a copy of the track's record, or an empty record when there is none
	 */
	synchronized CacheItem getItem(String url)
	{
		CacheItem item = items.get(url);
		return (item != null) ? copyOf(item) : CacheItem.empty();
	}

	/**
	 * Reads an index file written by writeTo into a new map that has no listeners.
	 *
	 * @throws IOException when the file can't be read or a line is not a record
	 */
	static AudioCacheMap readFrom(File file) throws IOException
	{
		AudioCacheMap map = new AudioCacheMap(null);

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
		{
			String line;

			while ((line = reader.readLine()) != null)
			{
				String[] fields = line.split("\t", -1);

				if (fields.length != 5)
				{
					throw new IOException("Not a cache record: " + line);
				}

				CacheItem item = new CacheItem();

				try
				{
					item.state = CacheItem.CacheItemState.valueOf(fields[1]);
					item.progress = Integer.parseInt(fields[3]);
				}
				catch (IllegalArgumentException e)
				{
					throw new IOException("Not a cache record: " + line, e);
				}

				item.cached = Boolean.parseBoolean(fields[2]);
				item.fileName = fields[4];
				map.items.put(fields[0], item);
			}
		}

		return map;
	}

	/**
	 * Writes the map's records to the index file, through a temporary file that then replaces it,
	 * so a reader never sees half a file.
	 */
	void writeTo(File file) throws IOException
	{
		File temp = new File(file.getPath() + ".tmp");

		try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8))
		{
			for (Map.Entry<String, CacheItem> entry : entries())
			{
				CacheItem item = entry.getValue();
				writer.write(entry.getKey() + "\t" + item.state.name() + "\t" + item.cached + "\t" + item.progress + "\t" + item.fileName + "\n");
			}
		}

		if (!temp.renameTo(file))
		{
			throw new IOException("Unable to write " + file);
		}
	}

	/**
	 * @return copies of all records, in the order they were added
	 */
	private synchronized List<Map.Entry<String, CacheItem>> entries()
	{
		List<Map.Entry<String, CacheItem>> entries = new ArrayList<>();

		for (Map.Entry<String, CacheItem> entry : items.entrySet())
		{
			entries.add(new AbstractMap.SimpleEntry<>(entry.getKey(), copyOf(entry.getValue())));
		}

		return entries;
	}

	/**
	 * @return the track's record, added as an empty one if the map has none; the caller holds the
	 * lock
	 */
	private CacheItem itemOf(String url)
	{
		CacheItem item = items.get(url);

		if (item == null)
		{
			item = new CacheItem();
			items.put(url, item);
		}

		return item;
	}

	private static CacheItem copyOf(CacheItem item)
	{
		CacheItem copy = new CacheItem();
		copy.state = item.state;
		copy.cached = item.cached;
		copy.fileName = item.fileName;
		copy.progress = item.progress;
		return copy;
	}
}
