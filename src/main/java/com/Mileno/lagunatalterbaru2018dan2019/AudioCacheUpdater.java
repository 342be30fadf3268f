package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Records a download in a cache index other than the one AudioCacheService has selected: action
 * AudioCacheUpdater.action.SET_DOWNLOADED marks the track KEY as downloaded at PATH in the index
 * AUDIO_CACHE_FILENAME (the map registered under that name, else the file read from the app's
 * files, else a new one) and saves that index. Replies AudioCacheUpdater.broadcast.SAVED or ERROR
 * with all the request's extras, so the download's AUTOPLAY and AUTOPLAY_INTENT come back too. It
 * is started as a foreground service, so it runs in the foreground with a notification.
 */
public class AudioCacheUpdater extends IntentService
{
	private static final String PREFIX = "com.example.lagunatalterbaru2018dan2019.";
	private static final String EXTRA = PREFIX + "extra.";

	/**
	 * Id of the notification shown while updating; see AudioCacheSaver.
	 */
	private static final int NOTIFICATION_ID = 2;

	public AudioCacheUpdater()
	{
		super("AudioCacheUpdater");
	}

	/**
	 * Each start through startForegroundService must be followed by startForeground.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startForeground(NOTIFICATION_ID, AudioCacheSaver.buildNotification(this));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent request)
	{
		String filename = request.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
		String url = request.getStringExtra(EXTRA + "KEY");
		File file = getFileStreamPath(filename);
		String result = "SAVED";

		try
		{
			AudioCacheMap map = AudioCacheService.getCacheMap(filename);

			if (map == null)
			{
				map = file.exists() ? AudioCacheMap.readFrom(file) : new AudioCacheMap(null);
			}

			map.setPath(url, request.getStringExtra(EXTRA + "PATH"));
			map.setAutoDelete(url, true);
			map.setState(url, CacheItem.CacheItemState.DOWNLOADED);
			map.writeTo(file);
		}
		catch (IOException e)
		{
			result = "ERROR";
		}

		Intent reply = new Intent(PREFIX + "AudioCacheUpdater.broadcast." + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtras(request);
		LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
	}
}
