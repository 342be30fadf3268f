package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the AudioCacheMap that AudioCacheService registered under FILENAME to the cache index
 * file of that name in the app's files. Replies AudioCacheSaver.broadcast.SAVED, CANCELLED (no map
 * is registered under the name) or ERROR, each with FILENAME. It is started as a foreground
 * service, so it runs in the foreground with a notification while it works.
 */
public class AudioCacheSaver extends IntentService
{
	private static final String PREFIX = "com.example.lagunatalterbaru2018dan2019.";
	private static final String EXTRA = PREFIX + "extra.";

	/**
	 * Id of the notification shown while saving; AudioCacheService shows its downloads under
	 * R.id.audio_download_notification and AudioCacheUpdater under its own id.
	 */
	private static final int NOTIFICATION_ID = 1;

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	/**
	 * @return the notification of a service that works on the cache index in the foreground, on
	 * AudioCacheService's "audio_cache" channel
	 */
	static Notification buildNotification(Context context)
	{
		return new NotificationCompat.Builder(context, "audio_cache")
			.setContentTitle(context.getString(R.string.audio_manager_notification_channel))
			.setSmallIcon(android.R.drawable.stat_notify_sync)
			.setCategory(Notification.CATEGORY_SERVICE)
			.setShowWhen(false)
			.build();
	}

	/**
	 * Each start through startForegroundService must be followed by startForeground.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startForeground(NOTIFICATION_ID, buildNotification(this));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent request)
	{
		String filename = request.getStringExtra(EXTRA + "FILENAME");
		AudioCacheMap map = AudioCacheService.getCacheMap(filename);
		String result = "SAVED";

		if (map == null)
		{
			result = "CANCELLED";
		}
		else
		{
			try
			{
				map.writeTo(getFileStreamPath(filename));
			}
			catch (IOException e)
			{
				result = "ERROR";
			}
		}

		Intent reply = new Intent(PREFIX + "AudioCacheSaver.broadcast." + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra(EXTRA + "FILENAME", filename);
		LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
	}
}
