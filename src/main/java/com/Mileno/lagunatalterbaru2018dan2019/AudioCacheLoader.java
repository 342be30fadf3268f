package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Reads the cache index file FILENAME from the app's files into a new AudioCacheMap and registers
 * it with AudioCacheService.putCacheMap under that name. Replies AudioCacheLoader.broadcast.LOADED,
 * FILE_NOT_FOUND or ERROR, each with FILENAME and the request's MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService
{
	private static final String PREFIX = "com.example.lagunatalterbaru2018dan2019.";
	private static final String EXTRA = PREFIX + "extra.";

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent request)
	{
		String filename = request.getStringExtra(EXTRA + "FILENAME");
		File file = getFileStreamPath(filename);
		String result = "LOADED";

		if (!file.exists())
		{
			result = "FILE_NOT_FOUND";
		}
		else
		{
			try
			{
				AudioCacheService.putCacheMap(filename, AudioCacheMap.readFrom(file));
			}
			catch (IOException e)
			{
				result = "ERROR";
			}
		}

		Intent reply = new Intent(PREFIX + "AudioCacheLoader.broadcast." + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(EXTRA + "FILENAME", filename);
		reply.putExtra(EXTRA + "MERGE_AND_DELETE", request.getBooleanExtra(EXTRA + "MERGE_AND_DELETE", false));
		LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
	}
}
