package com.Mileno.lagunatalterbaru2018dan2019;

/**
 * What AudioCacheService is to the screens that hold it: the service that keeps the cache records
 * of their playlists' tracks. It carries the callback through which an AudioCacheMap reports each
 * change of a track's state.
 */
public interface ActivePlaylistHolder
{
	/**
	 * Told each time a track's state is set in an AudioCacheMap.
	 */
	interface StatusCallback
	{
		/**
		 * @param url the URL of the track whose state was set
		 * @param state its new state
		 */
		void onStatusChanged(String url, CacheItem.CacheItemState state);
	}
}
