package com.Mileno.lagunatalterbaru2018dan2019;

/**
 * One track's record in an AudioCacheMap: its state, whether its download is kept in the cache,
 * and where its file is. AudioCacheMap.getItem hands out copies, so a reader holds a snapshot.
 */
public class CacheItem
{
	/**
	 * The state of a track in the cache. The cache service moves it through the download states;
	 * the screens mirror the player on it (PLAYING, STREAMING, PAUSED, STOPPED).
	 */
	public enum CacheItemState
	{
		NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
	}

	public CacheItemState state = CacheItemState.NONE;

	/**
	 * Set once the track's download is kept in the cache (AudioCacheService.setAutoDelete), so the
	 * file counts as cached and may be deleted again; cleared when the file is deleted.
	 */
	public boolean cached;

	/**
	 * Path of the track's file in the cache, "" while there is none.
	 */
	public String fileName = "";

	/**
	 * Resume position kept for the track (AudioCacheService.setProgress2).
	 */
	int progress;

	/**
	 * @return a record with no state and no file, for a track the cache does not hold
	 */
	static CacheItem empty()
	{
		return new CacheItem();
	}
}
