package com.Mileno.lagunatalterbaru2018dan2019;

import android.os.Environment;

/**
 * When the track cache may be used. The app has no settings screen, so nothing here is a user
 * choice: caching works while the storage that holds the cached files is mounted.
 */
public class CacheSettings
{
	/**
	 * @return whether tracks can be cached: the external storage that holds the cache directory
	 * (AudioCacheMap.getCacheDir) is mounted, readable and writable
	 */
	public static boolean isEnabled()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @return whether a download left queued (CacheItemState.QUEUED) is started again when a
	 * screen reconciles its playlist with the cache; always, as no setting turns it off
	 */
	public static boolean isAutoDownloadEnabled()
	{
		return true;
	}
}
