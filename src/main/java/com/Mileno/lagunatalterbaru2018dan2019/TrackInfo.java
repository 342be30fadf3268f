package com.Mileno.lagunatalterbaru2018dan2019;

import android.media.MediaMetadataRetriever;

/**
 * The tags of an audio file, as the track-info dialog shows them; a tag the file lacks is null.
 */
public class TrackInfo
{
	final String title;
	final String artist;
	final String album;
	final String year;

	/**
	 * Reads the tags of the file the retriever's data source names.
	 */
	TrackInfo(MediaMetadataRetriever retriever)
	{
		title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
	}
}
