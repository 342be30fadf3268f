package com.Mileno.lagunatalterbaru2018dan2019;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file. Execute it with the file's URL.
 */
public class MetadataFetchTask extends TrackInfoTask<String, TrackInfo>
{
	private final TrackInfoCallback callback;

	MetadataFetchTask(TrackInfoCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(String... urls)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try
		{
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			return new TrackInfo(retriever);
		}
		catch (RuntimeException e)
		{
			// the URL is unreachable or names no media file the retriever can read
			return null;
		}
		finally
		{
			try
			{
				retriever.release();
			}
			catch (IOException e)
			{
				// the tags are read already
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info)
	{
		callback.onTrackInfo(info);
	}
}
