package com.Mileno.lagunatalterbaru2018dan2019;

/**
 * Receives the tags that AssetMetadataTask or MetadataFetchTask read, on the main thread.
 */
public interface TrackInfoCallback
{
	/**
	 * @param info the file's tags, or null when the file could not be read
	 */
	void onTrackInfo(TrackInfo info);
}
