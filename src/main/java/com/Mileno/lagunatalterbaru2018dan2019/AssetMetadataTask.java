package com.Mileno.lagunatalterbaru2018dan2019;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset track. Execute it with the asset's file descriptor
 * (AssetManager.openFd); the task closes it.
 */
public class AssetMetadataTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo>
{
	private final TrackInfoCallback callback;

	AssetMetadataTask(TrackInfoCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... files)
	{
		AssetFileDescriptor file = files[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try
		{
			retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			return new TrackInfo(retriever);
		}
		catch (RuntimeException e)
		{
			// the file is no media file the retriever can read
			return null;
		}
		finally
		{
			try
			{
				retriever.release();
				file.close();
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
